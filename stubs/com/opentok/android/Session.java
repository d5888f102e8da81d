// Stands for the OpenTok (Vonage Video) Android SDK's Session, whose native core is not served.
// Only the members THVideoViewActivity calls, plus the far end a test or a demo drives: remote
// streams joining and leaving and signals from the site team. Callbacks come on the main thread.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            Session session = new Session(context, apiKey, sessionId);
            SESSIONS.add(session);
            return session;
        }
    }

    private static final List<Session> SESSIONS = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private final Connection connection;
    private final List<String[]> sentSignals = new ArrayList<>();
    private final List<SubscriberKit> subscribed = new ArrayList<>();
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private PublisherKit published;
    private boolean connected;

    private Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        // The own connection always carries the fixed data "participant", not data given when the
        // session is built.
        this.connection = new Connection("participant");
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /** Connects when the token was issued for this session (it names the session id). */
    public void connect(String token) {
        main.post(() -> {
            // Connecting is decided locally. A null key, id or token, or a token whose text does
            // not contain the session id, gives a session error instead of onConnected. The real
            // SDK checks the token with the OpenTok servers.
            if (apiKey == null || sessionId == null || token == null || !token.contains(sessionId)) {
                sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain, 1004, "Invalid token for session " + sessionId));
                return;
            }
            connected = true;
            sessionListener.onConnected(this);
        });
    }

    public void publish(PublisherKit publisher) {
        published = publisher;
        Stream own = new Stream("own-" + sessionId, Stream.StreamVideoType.StreamVideoTypeCamera, connection);
        main.post(() -> {
            if (publisher.listener != null) {
                publisher.listener.onStreamCreated(publisher, own);
            }
        });
    }

    public void unpublish(PublisherKit publisher) {
        if (published == publisher) {
            published = null;
        }
    }

    public void subscribe(SubscriberKit subscriber) {
        subscribed.add(subscriber);
        main.post(() -> {
            if (subscriber.listener != null) {
                subscriber.listener.onConnected(subscriber);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscribed.remove(subscriber);
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        subscribed.clear();
        published = null;
        main.post(() -> sessionListener.onDisconnected(this));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void sendSignal(String type, String data) {
        // Nothing is sent: the pair is only kept for getSentSignals, while the real session
        // delivers the signal to the other clients.
        sentSignals.add(new String[]{type, data});
    }

    // ---- the far end (the site team's side of the call) ----

    /** The last session built for sessionId, or null. */
    public static Session find(String sessionId) {
        synchronized (SESSIONS) {
            for (int i = SESSIONS.size() - 1; i >= 0; i--) {
                if (SESSIONS.get(i).sessionId.equals(sessionId)) {
                    return SESSIONS.get(i);
                }
            }
        }
        return null;
    }

    public boolean isConnected() {
        return connected;
    }

    public PublisherKit getPublished() {
        return published;
    }

    public List<SubscriberKit> getSubscribed() {
        return new ArrayList<>(subscribed);
    }

    /** Signals this side sent, each {type, data}. */
    public List<String[]> getSentSignals() {
        return new ArrayList<>(sentSignals);
    }

    /** A site-team member starts a stream (camera or screen share). */
    public Stream remoteStreamJoins(String streamId, Stream.StreamVideoType type, String connectionData) {
        Stream stream = new Stream(streamId, type, new Connection(connectionData));
        main.post(() -> {
            if (connected) {
                sessionListener.onStreamReceived(this, stream);
            }
        });
        return stream;
    }

    public void remoteStreamLeaves(Stream stream) {
        main.post(() -> {
            if (connected) {
                sessionListener.onStreamDropped(this, stream);
            }
        });
    }

    public void remoteSignal(String type, String data) {
        main.post(() -> {
            if (connected && signalListener != null) {
                signalListener.onSignalReceived(this, type, data, new Connection("site"));
            }
        });
    }
}
