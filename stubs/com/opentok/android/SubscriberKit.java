// Stands for the OpenTok Android SDK's SubscriberKit (see Session): one remote stream played here.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError opentokError);
    }

    SubscriberListener listener;
    private final Stream stream;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final View view;
    private boolean subscribeToAudio = true;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        // A plain black View that nothing draws into, unlike the SDK's subscriber view, which
        // shows the subscribed stream's video.
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public Stream getStream() {
        return stream;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.listener = listener;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }
}
