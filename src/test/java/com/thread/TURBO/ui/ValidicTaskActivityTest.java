package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.validic.ValidicMarketplaceApp;
import com.thread.TURBO.task.ValidicTask;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.ui.layout.validic.ValadicProfileDoneStepLayout;
import com.thread.TURBO.ui.layout.validic.ValidicDevicesStepLayout;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * Connected devices as the profile tab opens them (ValidicTask with onboarding off), against the
 * study server stand-in's Validic marketplace (fitbit, omron); the study lists both as local apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidicTaskActivityTest {
    private final StudyServer server = new StudyServer().start(0);
    private ValidicTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MainApp app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File dir = new File(app.getFilesDir(), "STUDY-001/SV-3");
        dir.mkdirs();
        Files.write(new File(dir, "study.json").toPath(), "{}".getBytes());
        Files.write(new File(dir, "validic_apps.json").toPath(), "[{\"appName\":\"fitbit\"},{\"appName\":\"omron\"}]".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.put(PreferenceKeys.SESSION_INFO, session);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier test
        }
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launchFromProfile() {
        ValidicTask task = (ValidicTask) TaskProvider.get("TaskProvider.TASK_ID_VALIDIC");
        task.setOnboarding(false);
        activity = Robolectric.buildActivity(ValidicTaskActivity.class,
                ValidicTaskActivity.newIntent(ApplicationProvider.getApplicationContext(), task)).setup().get();
        idle();
    }

    private View step() {
        ViewGroup container = activity.findViewById(org.talberia.backbone.R.id.rsb_content_container);
        return container.getChildAt(0);
    }

    private View row(String name) {
        ListView list = step().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.device_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void connectOnServer(String type) throws Exception {
        new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "validic/connect/" + type + "?participantId=P-1001").build()).execute().close();
    }

    @Test
    public void marketplaceAppsAreListedAndConnectOpensTheirPage() {
        launchFromProfile();
        assertTrue(step() instanceof ValidicDevicesStepLayout);
        assertEquals(2, ((ListView) step().findViewById(R.id.list)).getAdapter().getCount());

        row("Fitbit").findViewById(R.id.connectBtn).performClick();
        idle();
        FrameLayout container = step().findViewById(R.id.container);
        WebView page = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(server.url() + "validic/connect/fitbit?participantId=P-1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void disconnectReachesTheServer() throws Exception {
        connectOnServer("omron");
        launchFromProfile();
        View omron = row("Omron Connect");
        assertEquals(View.VISIBLE, omron.findViewById(R.id.disconnect).getVisibility());

        omron.findViewById(R.id.disconnect).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(View.VISIBLE, row("Omron Connect").findViewById(R.id.connectBtn).getVisibility());
        String apps = MainApp.dataProvider.getMarketplaceApps(server.url() + "validic/marketplace?participantId=P-1001")
                .blockingFirst().getMessage();
        for (ValidicMarketplaceApp app : new Gson().fromJson(apps, ValidicMarketplaceApp[].class)) {
            assertFalse(app.type, app.connected);
        }
    }

    @Test
    public void doneReturnsToTheProfile() {
        launchFromProfile();
        step().findViewById(org.talberia.backbone.R.id.rsb_submit_bar_positive).performClick();
        idle();
        assertTrue(step() instanceof ValadicProfileDoneStepLayout);
        assertEquals(activity.getString(R.string.sensor_disconnected),
                ((TextView) step().findViewById(R.id.connect_heading)).getText().toString());
        step().findViewById(R.id.nextBtn).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
