package com.thread.TURBO.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.Profile;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceStore;
import retrofit2.Response;
import studyserver.StudyServer;

/** The data provider against the study server stand-in (seeded participant alex, PIN 2468). */
@RunWith(RobolectricTestRunner.class)
public class AppDataProviderTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private SessionInfo signIn(String pin) {
        Response<SessionInfo> response = MainApp.dataProvider.signIn("alex", pin, "en-US", "US", false).blockingGet();
        return response.isSuccessful() ? response.body() : null;
    }

    @Test
    public void signInAcceptsTheRightPinOnly() {
        Response<SessionInfo> wrong = MainApp.dataProvider.signIn("alex", "1111", "en-US", "US", false).blockingGet();
        assertEquals(400, wrong.code());
        SessionInfo session = signIn("2468");
        MainApp.studyManager.saveSession(session);
        assertEquals("P-1001", MainApp.dataProvider.getParticipantId());
    }

    @Test
    public void expiredTokenIsRenewedOn449() {
        MainApp.studyManager.saveSession(signIn("2468"));
        String oldToken = MainApp.studyManager.getAccessToken();
        server.expireSessions();
        Profile profile = new Profile();
        assertTrue(!MainApp.dataProvider.updateProfile(app, profile).blockingFirst().isSuccess());
        assertNotEquals(oldToken, MainApp.studyManager.getAccessToken());
        assertTrue(MainApp.dataProvider.refreshUserProfile().blockingGet().isSuccess());
    }

    @Test
    public void updatedProfileIsReadBack() {
        MainApp.studyManager.saveSession(signIn("2468"));
        assertTrue(MainApp.dataProvider.refreshUserProfile().blockingGet().isSuccess());
        Profile profile = MainApp.studyManager.getProfile();
        profile.getParticipantMeta().firstName = "Sam";
        assertTrue(MainApp.dataProvider.updateProfile(app, profile).blockingFirst().isSuccess());
        PreferenceStore.remove(prefs.PreferenceKeys.PROFILE);
        assertTrue(MainApp.dataProvider.refreshUserProfile().blockingGet().isSuccess());
        assertEquals("Sam", MainApp.studyManager.getProfile().getParticipantMeta().firstName);
    }
}
