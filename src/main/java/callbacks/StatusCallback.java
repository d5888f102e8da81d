package callbacks;

/** Told whether a step succeeded, with the message to show. */
public interface StatusCallback {
    void onResult(boolean success, String message);
}
