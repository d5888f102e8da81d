/*
 * True only when app settings report a signed-in user and the stored "country" flag is true; a
 * missing flag reads as false.
 */
package app.session

import android.content.Context
import com.thread.TURBO.MainApp
import prefs.PreferenceStore

object CountrySelectionChecker {
    fun isSignedInWithCountry(context: Context): Boolean {
        return MainApp.Companion.getAppSettings().isSignedIn(context) &&
            PreferenceStore.getPreferences(true).getBoolean("country", false)
    }
}
