package com.thread.TURBO.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.widget.DocumentSubmitBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * E-mail verification inside a task: the verification step sends the code the participant got for
 * the stored session; a right code goes on, an expired or wrong one is shown and the step stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailVerificationStepTest {
    private final StudyServer server = new StudyServer().start(0);

    @Before
    public void setUp() throws Exception {
        MainApp app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // the session a sign-up leaves for the verification step
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        PreferenceStore.put(PreferenceKeys.SESSION_INFO, session);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Activity tapContinue(String code) throws Exception {
        OrderedTask task = new OrderedTask("task_verify_email",
                new VerificationConfirmationStep("alex@study.local", code, "secret-1"));
        Activity activity = Robolectric.buildActivity(ViewTaskActivity.class,
                ViewTaskActivity.newIntent(ApplicationProvider.getApplicationContext(), task)).setup().get();
        ViewGroup container = activity.findViewById(org.talberia.backbone.R.id.rsb_content_container);
        DocumentSubmitBar bar = container.getChildAt(0).findViewById(R.id.startBtn);
        assertEquals(activity.getString(R.string.label_continue), ((TextView) bar.getNextActionView()).getText().toString());
        bar.getNextActionView().performClick();
        for (int i = 0; i < 50 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theRightCodeVerifiesTheEmailAndTheStepGoesOn() throws Exception {
        Activity activity = tapContinue(server.lastOtp("P-1001"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anExpiredCodeIsShownAndTheStepStays() throws Exception {
        server.expireOtps();
        Activity activity = tapContinue(server.lastOtp("P-1001"));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.OTP_EXPIRED), message.getText().toString());
    }

    @Test
    public void aWrongCodeIsShownAndTheStepStays() throws Exception {
        Activity activity = tapContinue("000000");
        assertFalse(activity.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.INVALID_OTP), message.getText().toString());
    }
}
