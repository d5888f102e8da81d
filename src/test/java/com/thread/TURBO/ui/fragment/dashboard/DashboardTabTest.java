package com.thread.TURBO.ui.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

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
import org.talberia.backbone.ResourcePathManager;

import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The dashboard on its tab in MainActivity (the figures themselves are checked by
 * DashboardFragmentTest). Waits in src/test/pending for MainActivity with its dashboard tab (home).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTabTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MainApp app = (MainApp) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), ("{\"milestonesList\":[{\"milestoneDay\":30},{\"milestoneDay\":7},"
                + "{\"milestoneDay\":90},{\"milestoneDay\":60},{\"milestoneDay\":45,\"doNotShowTimeline\":true}]}").getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.getPreferences(true).edit().putLong("start_date", session.getStartDate()).commit();
        AppDatabase.getInstance(app).clearAllTables();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TasksFragment.presenter.loadSchedules(done -> { });
        idle();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_dashboard);
        idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardIsShownOnItsTab() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        assertEquals("90", text(R.id.textValuedays));
    }
}
