/*
 * Keeps one OkHttp WebSocket per process and turns "addActivity" pushes for the signed-in
 * participant into a local broadcast and an EventBus post. setupWebSocket connects only when the
 * user is signed in and socketClosed flips from true to false. This means repeated calls while a
 * socket is open or opening create no second one. The listener sets the flag back to true on
 * failure, closing or close, which lets a later setupWebSocket connect again. The URL comes first
 * from saveBaseUrl's stored value, then from the serverlessWebSocketUrl preference.
 */
package app.session

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.logging.AppLogger
import app.logging.LogTags
import com.applanga.android.Applanga
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.RemoteNotificationModel
import com.thread.TURBO.model.WebSocketMessage
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import prefs.PreferenceKeys
import prefs.PreferenceStore
import storage.EventLogger

object WebSocketManager {
    /**
     * Assigned at the start of setupWebSocket, before any socket is created, so it is set by the
     * time that socket's messages reach forwardNotification.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Stays uninitialised until the first connecting setupWebSocket call, and is replaced on each
     * reconnect.
     */
    private lateinit var webSocket: WebSocket
    /**
     * True means no live socket. compareAndSet in setupWebSocket claims the right to connect, and
     * the listener callbacks release it.
     */
    private val socketClosed = AtomicBoolean(true)

    fun setupWebSocket() {
        localBroadcastManager = LocalBroadcastManager.getInstance(MainApp.appContext)
        val participantId: String? = MainApp.Companion.getAppSettings().getParticipantId()
        val clientId: String? = MainApp.Companion.getAppSettings().getClientId()
        // Empty when no language was saved; it is sent in the query as it is.
        val languageID = PreferenceStore.getPreferences(true).getString("languageId", "")
        AppLogger.debug(LogTags.WEBSOCKET, "setupWebSocket  signed in Participant id : $participantId")
        if (MainApp.Companion.getAppSettings().isSignedIn(MainApp.appContext)) {
            // If two threads call setupWebSocket at once, only one wins the swap. The flag stays
            // false from here on, even before onOpen fires.
            if (socketClosed.compareAndSet(true, false)) {
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.MINUTES)
                    .writeTimeout(30, TimeUnit.MINUTES)
                    .build()
                // Built by plain concatenation without escaping, so a null clientId or
                // participantId appears as the text "null" in the query.
                val request = Request.Builder()
                    .url(
                        getWebSocketUrl() + "/websocket?clientId=" + clientId + "&participantId=" + participantId +
                            "&studyId=YOUR_STUDY_ID&languageId=" +
                            languageID + "&studyVerId=YOUR_STUDY_VERSION_ID"
                    )
                    .tag("")
                    .build()
                // newWebSocket connects in the background. The listener keeps the participantId
                // read above for filtering messages.
                webSocket = okHttpClient.newWebSocket(request,
                    SocketEventListener(participantId)
                )
            }
        } else {
            AppLogger.debug(LogTags.WEBSOCKET, "Participant is not signed in, so not initializing socket")
        }
    }

    fun isSocketClosed() = socketClosed.get()

    fun disconnect(msg: String) {
        try {
            // Reading the socket before it was created throws, which is logged below
            if (webSocket != null) {
                AppLogger.debug(LogTags.WEBSOCKET, "disconnectSocketConnection  $msg")
                // 1000 is the normal-closure code. socketClosed is not changed here but later,
                // when the listener gets onClosing or onClosed.
                webSocket.close(1000, "disconnectSocketConnection")
            }
        } catch (ex: Exception) {
            AppLogger.debug(LogTags.WEBSOCKET, "disconnectSocketConnection  $ex")
        }
    }

    fun getWebSocketUrl(): String? {
        // A value stored through saveBaseUrl takes priority; the preference is read only when that
        // lookup yields null.
        return (EventLogger.get(PreferenceKeys.WEB_SOCKET_URL.key) as String?)
            ?: PreferenceStore.getPreferences(true).getString("serverlessWebSocketUrl", "")
    }

    fun saveBaseUrl(baseUrl: String) {
        // Stored under the key getWebSocketUrl checks first, so it overrides the country
        // preference for later connections.
        EventLogger.put(PreferenceKeys.WEB_SOCKET_URL.key, baseUrl)
    }

    /** The country screens' name for saveBaseUrl. */
    fun setUrl(baseUrl: String?) = saveBaseUrl(baseUrl ?: "")

    fun getSocketUrl(): String? = getWebSocketUrl()

    fun isDisconnected() = isSocketClosed()

    /** Connects again when the socket was closed (setupWebSocket skips an open one). */
    fun reconnect() = setupWebSocket()

    /**
     * Called with false for every action other than addActivity, which it ignores.
     */
    private fun forwardNotification(addActivity: Boolean) {
        if (!addActivity) return
        val remoteNotificationModel = RemoteNotificationModel()
        remoteNotificationModel.setTitle(MainApp.Companion.getAppSettings().getAppName())
        remoteNotificationModel.setMessage(Applanga.getString(MainApp.appContext, R.string.ON_DEMAND_ACTIVITY_PUSH))
        remoteNotificationModel.setType("onDemandActivity")
        remoteNotificationModel.setClick_action("MainActivity")
        // With Applanga enabled, the message is looked up by key, with the resource text as the
        // fallback.
        if (MainApp.Companion.getAppSettings().isApplangaEnable) {
            remoteNotificationModel.setMessage(
                Applanga.getString(
                    "ON_DEMAND_ACTIVITY_PUSH",
                    remoteNotificationModel.getMessage()
                )
            )
        }
        AppLogger.debug(LogTags.WEBSOCKET, "Message data payload: remoteMessage.data")
        // Receivers get the notification type "onDemandActivity" under the extra
        // new_activity_available, and EventBus subscribers get the whole model.
        val intent = Intent("ondemand_available")
        intent.putExtra("new_activity_available", remoteNotificationModel.getType())
        localBroadcastManager!!.sendBroadcast(intent)
        // Model Class to handle via EventBus
        EventBus.getDefault().post(remoteNotificationModel)
    }

    /**
     * OkHttp calls these methods on its own threads, not the main thread; this is why onClosing
     * posts its reconnect through a main-looper Handler.
     */
    private class SocketEventListener(private val participantId: String?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            AppLogger.error(LogTags.WEBSOCKET, "onOpen->New Socket connection open to connect " + response.message)
            socketClosed.set(false)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            // Every text frame is parsed. It is forwarded only if it names the participant
            // captured at setup and the user is still signed in, but it is logged either way.
            val webSocketMessage = Gson().fromJson(text, WebSocketMessage::class.java)
            if (participantId == webSocketMessage.getParticipantId() &&
                MainApp.Companion.getAppSettings().isSignedIn(MainApp.appContext)
            ) {
                forwardNotification(webSocketMessage.getActionType() == "addActivity")
            }
            AppLogger.debug(LogTags.WEBSOCKET, "onMessage-- Message received" + webSocketMessage.getActionType())
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            // No reconnect is scheduled after a failure; a later setupWebSocket or reconnect call
            // opens a new socket.
            socketClosed.set(true)
            AppLogger.debug(LogTags.WEBSOCKET, "onFailure " + t.message)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            socketClosed.set(true)
            AppLogger.debug(LogTags.WEBSOCKET, "onClosed-> Socket connection closed with reason $reason")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            // Released here already, so the delayed setupWebSocket below can win the
            // compareAndSet.
            socketClosed.set(true)
            AppLogger.debug(LogTags.WEBSOCKET, "onClosing--  closing with reason $reason")

            // Answers the server's close through the object's webSocket field, not the callback's
            // parameter.
            disconnect(" closing with reason $reason")
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Only a reason matching "Going away" in any case triggers a reconnect 500 ms
                // later. A reason of "Going Away" reconnects, while any other reason leaves the
                // socket closed.
                if (reason.equals("Going away", ignoreCase = true)) {
                    setupWebSocket()
                }
            }, 500)
        }
    }
}
