package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.onboarding.OnboardingActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.StorageAccess;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The app's start against the study server stand-in (study STUDY-001, version SV-3, countries
 * United States and Germany, participant alex with PIN 2468): a new install, a signed-in
 * participant, and the choice of a country and a language.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = ApplicationProvider.getApplicationContext();
        online(app);
        // How the app is pointed at the stand-in: the server preferences a chosen country leaves.
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).commit();
        MainApp.dataProvider.initApiClient();
        SplashActivity.languages = null;
        SplashActivity.countries = null;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    /** The device is online (the splash checks the study version only then). */
    static void online(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The country and language screen as it settles (a language change restarts it once). */
    private CountryAndLanguageSelectionActivity openSelection(Intent intent) {
        CountryAndLanguageSelectionActivity screen = Robolectric.buildActivity(CountryAndLanguageSelectionActivity.class, intent).setup().get();
        Intent restart = next(screen);
        while (restart != null && restart.getComponent().getClassName().equals(CountryAndLanguageSelectionActivity.class.getName())) {
            screen = Robolectric.buildActivity(CountryAndLanguageSelectionActivity.class, restart).setup().get();
            restart = next(screen);
        }
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void signInAlex() throws Exception {
        PreferenceStore.getPreferences(true).edit().putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.initDataProvider();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.put(PreferenceKeys.SIGNED_IN, Boolean.TRUE);
    }

    @Test
    public void newInstallDownloadsTheStudyAndOpensTheCountryAndLanguageScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = next(splash);

        assertEquals(CountryAndLanguageSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "STUDY-001/SV-3/study.json").exists());
        assertTrue(PreferenceStore.getPreferences(true).getBoolean("configurationDownloaded", false));
        assertTrue(splash.isFinishing());

        CountryAndLanguageSelectionActivity screen = openSelection(intent);
        assertEquals(2, SplashActivity.countryItems.size());
        assertEquals("United States", SplashActivity.countryItems.get(0).getName());
        assertEquals("Germany", SplashActivity.countryItems.get(1).getName());
        assertEquals(3, SplashActivity.languageItems.size());
        assertEquals(app.getString(R.string.choose), text(screen, R.id.country_value));
        assertFalse(screen.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void signedInParticipantGoesFromTheSplashHomeAfterThePin() throws Exception {
        signInAlex();
        StorageAccess.getInstance().createPinCode(app, "123456");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        EditText pin = splash.findViewById(org.talberia.backbone.R.id.pincode);
        assertNotNull(pin);
        pin.setText("123456");
        Intent intent = next(splash);

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signedInParticipantWithoutPasscodeCreatesOneFirst() throws Exception {
        signInAlex();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = next(splash);

        assertEquals(PasscodeTaskActivity.class.getName(), intent.getComponent().getClassName());
        PasscodeTaskActivity task = Robolectric.buildActivity(PasscodeTaskActivity.class, intent).setup().get();
        EditText pin = task.findViewById(org.talberia.backbone.R.id.pincode);
        pin.setText("654321"); // the new passcode
        pin.setText("654321"); // and again, to confirm it
        idle();
        assertTrue(task.isFinishing());
        assertTrue(StorageAccess.getInstance().authenticate(app, "654321"));
    }

    @Test
    public void choosingACountryAndALanguageStoresThemAndGoesOn() {
        CountryAndLanguageSelectionActivity screen = openSelection(
                new Intent(app, CountryAndLanguageSelectionActivity.class).putExtra("isRefresh", true));

        screen.findViewById(R.id.country_container).performClick();
        idle();
        RecyclerView countries = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.country_list);
        countries.measure(0, 0);
        countries.layout(0, 0, 1000, 1000);
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        assertEquals("DE", PreferenceStore.getPreferences(true).getString("countryId", ""));
        assertEquals(server.url(), PreferenceStore.getPreferences(true).getString("countryBaseURL", ""));
        assertTrue(PreferenceStore.getPreferences(true).getBoolean("country", false));
        assertEquals("Germany", text(screen, R.id.country_value));
        assertEquals(2, SplashActivity.languageItems.size());

        screen.findViewById(R.id.language_container).performClick();
        idle();
        ListView languages = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.language_list);
        int german = "de-DE".equals(SplashActivity.languageItems.get(0).getLanguageId()) ? 0 : 1;
        languages.getAdapter().getView(german, null, languages).performClick();
        Intent restart = next(screen);
        assertEquals("de-DE", PreferenceStore.getPreferences(true).getString("languageId", ""));
        assertEquals("de", PreferenceStore.getPreferences(true).getString("languageCulture", ""));

        screen = openSelection(restart);
        assertEquals("Germany", text(screen, R.id.country_value));
        assertEquals("Deutsch (Deutschland)", text(screen, R.id.language_value));
        assertTrue(screen.findViewById(R.id.nextBtn).isEnabled());
        screen.findViewById(R.id.nextBtn).performClick();
        Intent confirmation = next(screen);
        assertEquals(LanguageConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());

        LanguageConfirmationActivity confirm = Robolectric.buildActivity(LanguageConfirmationActivity.class, confirmation).setup().get();
        assertEquals("Deutsch (Deutschland)", text(confirm, R.id.language_value));
        assertEquals("Germany", text(confirm, R.id.country_value));
        confirm.findViewById(R.id.confirmBtn).performClick();
        assertEquals(OnboardingActivity.class.getName(), next(confirm).getComponent().getClassName());
    }
}
