package com.thread.TURBO;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryItem;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * Starts the app as Robolectric hosts it, against the study server stand-in, and prints what the
 * screen shows once the start settles (each visible view's id and text):
 *
 *     mvn -B -q test -Dtest=StartApp
 *
 * The launcher activity is the one the manifest declares; MainApp is the application Robolectric
 * creates from the manifest. The app is pointed at the stand-in by the server preferences a chosen
 * country leaves ("country" and "countryBaseURL"). Background work runs on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StudyServer server = new StudyServer().start(0);
        try {
            RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
            MainApp app = ApplicationProvider.getApplicationContext();
            PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                    .putString("countryBaseURL", server.url()).commit();
            MainApp.dataProvider.initApiClient();
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, launchers.get(0).activityInfo.name);
            System.out.println("study server stand-in: " + server.url());
            Activity screen = null;
            for (int hops = 0; intent != null && hops < 10; hops++) {
                System.out.println("start: " + intent.getComponent().getClassName());
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            if (screen instanceof CountryAndLanguageSelectionActivity) {
                // What its two pickers offer.
                StringBuilder countries = new StringBuilder();
                for (CountryItem country : SplashActivity.countryItems) {
                    countries.append(countries.length() > 0 ? ", " : "").append(country.getName());
                }
                StringBuilder languages = new StringBuilder();
                for (LanguageItem language : SplashActivity.languageItems) {
                    languages.append(languages.length() > 0 ? ", " : "").append(language.getDisplayName());
                }
                System.out.println("  countries offered: " + countries);
                System.out.println("  languages offered: " + languages);
            }
        } finally {
            RxJavaPlugins.reset();
            server.shutdown();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            String id;
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId());
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + id + " (" + view.getClass().getSimpleName() + ")" + text);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  - (" + view.getClass().getSimpleName() + ") \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
