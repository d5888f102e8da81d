/*
 * Switches the app language. saveLanguage persists the chosen language's fields to preferences and
 * to PinCodeActivity's static module_language. setAppLocale rewrites the process default locale
 * and the application resources' configuration. changeLanguage applies a language to both the
 * locale and Applanga, then asks Applanga to refresh. Saving and applying are separate calls, so a
 * caller that needs both must make both.
 */
package app.session

import android.content.res.Configuration
import android.content.res.Resources
import com.applanga.android.Applanga
import com.thread.TURBO.MainApp
import com.thread.TURBO.model.LanguageCountryModel
import java.util.Locale
import org.talberia.backbone.ui.PinCodeActivity
import prefs.PreferenceStore

object LanguageManager {

    /**
     * Change the app's locale at runtime
     */
    fun setAppLocale(language: String) {
        // Language tags use hyphens, so a culture such as "pt_BR" becomes "pt-BR", which parses as
        // Portuguese for Brazil.
        val locale = Locale.forLanguageTag(language.replace('_', '-'))
        Locale.setDefault(locale)
        val resources = MainApp.appContext.resources
        // Works on a copy, so the live configuration object is not changed before
        // updateConfiguration receives the new one.
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // Takes the layout direction from the locale, so right-to-left languages also flip the
        // layout direction.
        config.setLayoutDirection(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Save selected language to preferences
     */
    fun saveLanguage(languagesBean: LanguageCountryModel.LanguagesBean) {
        // Set in memory straight away, unlike the preference writes below, which apply
        // asynchronously.
        PinCodeActivity.module_language = languagesBean.languageCulture
        PreferenceStore.getPreferences(true).edit().putString("languageId", languagesBean.languageId).apply()
        PreferenceStore.getPreferences(true).edit().putString("languageName", languagesBean.name).apply()
        // languageDisplayName takes the bean's languageName, while the languageName key above
        // holds the bean's name.
        PreferenceStore.getPreferences(true).edit().putString(
            "languageDisplayName",
            languagesBean.languageName
        ).apply()
        PreferenceStore.getPreferences(true).edit().putString("languageCulture", languagesBean.languageCulture).apply()
        // languageCultureFull receives the same languageCulture value as the languageCulture key.
        PreferenceStore.getPreferences(true).edit().putString(
            "languageCultureFull",
            languagesBean.languageCulture
        ).apply()
    }

    /**
     * Applies the given language to the app locale and to Applanga
     */
    fun changeLanguage(language: LanguageCountryModel.LanguagesBean) {
        var languageCulture = language.languageCulture
        // The Android locale is set before Applanga is told the language, and both use the same
        // culture string.
        setAppLocale(languageCulture)
        Applanga.setLanguage(language.languageCulture)
        Applanga.update { success -> onTranslationsLoaded(success) }
    }

    /**
     * Callback passed to Applanga; does nothing.
     */
    private fun onTranslationsLoaded(success: Boolean) {
    }

}
