package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.applanga.android.Applanga;

import java.util.Locale;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** Applies the language the participant chose (preference "languageCulture") as the app locale. */
public final class AppLocaleManager {

    private static final AppLocaleManager INSTANCE = new AppLocaleManager();

    public static AppLocaleManager getInstance() {
        return INSTANCE;
    }

    /** Hands the stored language to Applanga and applies it to the app's resources. */
    public void initialize() {
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        String culture = context == null ? null : storedCulture();
        if (!TextUtils.isEmpty(culture)) {
            Applanga.setLanguage(culture);
        }
        apply(context);
    }

    public void applyLocale() {
        apply(PreferenceStore.get(PreferenceKeys.APP_CONTEXT));
    }

    /** Also applies the locale to the activity's own resources. */
    public void applyLocale(Activity activity) {
        applyLocale();
        apply(activity);
    }

    private static String storedCulture() {
        return PreferenceStore.getPreferences(true).getString("languageCulture", "");
    }

    /** Without a stored language the locale is left as it is. */
    private static void apply(Context context) {
        String culture = context == null ? null : storedCulture();
        if (TextUtils.isEmpty(culture)) {
            return;
        }
        Locale locale = Locale.forLanguageTag(culture.replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
