package helpers;

/** Told whether the participant's profile could be refreshed. */
public interface ProfileCallback {
    void onSuccess();

    void onFailed();
}
