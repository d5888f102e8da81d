package listeners;

/** Holds the callback to run once a request has completed; null when nobody waits. */
public class CallbackHolder {

    public interface OnComplete {
        void onComplete();
    }

    public OnComplete callback;
}
