package navigation;

import android.app.Activity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * Takes the participant from the screen it was made for back to sign-in: the stored session no
 * longer counts, and the screen that starts the sign-in is opened.
 */
public class SessionNavigator {

    private final Activity activity;

    public SessionNavigator(Activity activity) {
        this.activity = activity;
    }

    public void toSignIn(Runnable openSignIn) {
        PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.FALSE);
        if (!activity.isFinishing()) {
            openSignIn.run();
        }
    }
}
