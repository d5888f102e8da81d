package account;

import android.app.Activity;

import app.logging.AppLogger;
import app.logging.LogTags;
import push.PushTokenManager;

/**
 * Keeps a (legacy) account reachable by messages after it leaves the study: the device's push
 * token is registered again for it.
 */
public class MessagingAccount {

    private final Activity activity;

    public MessagingAccount(Activity activity) {
        this.activity = activity;
    }

    public void register(String email, String username, String mobile) {
        PushTokenManager.INSTANCE.registerToken(registered ->
                AppLogger.info(LogTags.PROFILE, "Messaging for " + (email != null ? email : mobile) + ": " + registered));
    }
}
