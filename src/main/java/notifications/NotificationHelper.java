/*
 * Reports through a callback whether the user has notifications enabled for the app, using the
 * application context kept in the preference store.
 */
package notifications;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import callbacks.ResultCallback;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** Tells whether the app may post notifications. */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {
    }

    public void check(ResultCallback<Boolean> callback) {
        // The context is read from PreferenceStore, not passed in, so it must already be stored
        // under APP_CONTEXT before check is called.
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        // The callback runs synchronously, before check returns.
        callback.onResult(NotificationManagerCompat.from(context).areNotificationsEnabled());
    }
}
