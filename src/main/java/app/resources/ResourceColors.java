/*
 * Static lookups of strings and colours that need no Context from the caller.
 */
package app.resources;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** Strings and colours of the app's resources, read through the application context. */
public final class ResourceColors {

    private ResourceColors() {
    }

    /**
     * The context MainApp.onCreate stores under APP_CONTEXT; before that store there is no context
     * to read from.
     */
    private static Context context() {
        return PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
    }

    public static String getString(@StringRes int id) {
        return context().getString(id);
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(context(), id);
    }
}
