/*
 * Wraps the two TeleHealthService calls the video call screen makes, getting the session for an
 * appointment and cancelling one. Each request passes an anonymous ResultCallback that turns the
 * service's three outcomes into Listener calls. A success goes to onTeleHealthSession or
 * onSessionEnded. A failure message or a thrown error becomes a string for onMessage. The helper
 * keeps no state beyond the listener and the service.
 */
package telehealth;

import android.content.Context;

import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.utils.Util;

import app.schedule.TeleHealthService;
import callbacks.ResultCallback;
import okhttp3.ResponseBody;

/**
 * The video call screen's requests: the call's credentials by appointment id, and cancelling an
 * unscheduled call (or declining one). Results go to the listener; failures as a message.
 */
public class TelehealthHelper {

    public interface Listener {
        /**
         * Called only after cancelUnscheduledCall's request succeeds.
         */
        void onSessionEnded();

        void onTeleHealthSession(TeleHealthSessionResponse response);

        void onMessage(String message);
    }

    private final Listener listener;
    private final TeleHealthService service;

    public TelehealthHelper(Context context, Listener listener, TeleHealthService service) {
        this.listener = listener;
        this.service = service;
    }

    public void getTeleHealthSession(String appointmentId) {
        // Sends the appointment id together with the device's current offset from Util.
        service.fetchSession(appointmentId, Util.getCurrentOffset(), new ResultCallback<TeleHealthSessionResponse>() {
            @Override
            public void onSuccess(TeleHealthSessionResponse result) {
                // A null result is replaced by an empty response, so the listener is never handed
                // null.
                listener.onTeleHealthSession(result != null ? result : new TeleHealthSessionResponse());
            }

            @Override
            public void onFailure(CharSequence message) {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                listener.onMessage(String.valueOf(message));
            }

            @Override
            public void onError(Throwable error) {
                // getMessage can be null for an error built without a message, and that null is
                // passed on as is.
                listener.onMessage(error.getMessage());
            }
        });
    }

    public void cancelUnscheduledCall(String appointmentId) {
        service.cancelAppointment(appointmentId, new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // The response body is ignored: any success counts as the call ending.
                listener.onSessionEnded();
            }

            @Override
            public void onFailure(CharSequence message) {
                listener.onMessage(String.valueOf(message));
            }

            @Override
            public void onError(Throwable error) {
                listener.onMessage(error.getMessage());
            }
        });
    }
}
