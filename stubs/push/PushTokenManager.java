// Stand-in for the push-token registration with Firebase Cloud Messaging, which needs the app's
// Firebase configuration (not present here): reports whether the app may post notifications.
package push;

import notifications.NotificationHelper;

import callbacks.Callback;

public final class PushTokenManager {

    public static final PushTokenManager INSTANCE = new PushTokenManager();

    private PushTokenManager() {
    }

    public void registerToken(Callback<Boolean> onRegistered) {
        NotificationHelper.INSTANCE.check(onRegistered::onResult);
    }
}
