package callbacks;

/**
 * Outcome of a request: the result on success, else the server's failure message or the error.
 * A lambda implements {@link #onSuccess}; {@link #onResult} hands on to it.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    default void onResult(T result) {
        onSuccess(result);
    }

    default void onFailure(CharSequence message) {
        onMessage(message);
    }

    default void onMessage(CharSequence message) {
    }

    default void onError(Throwable error) {
    }
}
