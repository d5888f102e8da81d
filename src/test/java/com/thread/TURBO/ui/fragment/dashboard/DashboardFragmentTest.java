package com.thread.TURBO.ui.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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
 * The dashboard's figures for alex (study day 2 at the stand-in) from a seeded schedule of two
 * activities today, one done, and the study's milestones (last one day 90, one hidden from the
 * timeline), on its tab in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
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

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TasksFragment.presenter.loadSchedules(done -> { });
        idle();
        AppDatabase.getInstance(app).clearAllTables();
        ArrayList<ParticipantTaskSchedules> today = new ArrayList<>();
        for (String id : new String[]{"T-DAILY", "T-WEEKLY"}) {
            ParticipantTaskSchedules entry = new ParticipantTaskSchedules();
            entry.taskId = id;
            entry.taskInstanceId = id + "-day2";
            entry.scheduleDay = 2;
            today.add(entry);
        }
        TaskScheduleManager schedules = new TaskScheduleManager();
        schedules.storeTaskAndScheduleData(app, today);
        schedules.updateCompletedTask(app, "T-DAILY-day2");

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
    public void studyProgressAndTodaysActivities() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        assertEquals("2", text(R.id.textValueCompleteddays));
        assertEquals("90", text(R.id.textValuedays));
        assertEquals("88", text(R.id.textValueRemaining));
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.progressOverall)).getProgress());
        assertEquals(activity.getString(R.string.dashboard_study_day, 2, 90), text(R.id.tvCurrentStatus));

        assertEquals(activity.getString(R.string.dashboard_activities_done, 1, 2), text(R.id.btnActStatus));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoRemainingAct).getVisibility());
    }

    @Test
    public void milestonesInDayOrderThreeThenAll() {
        LinearLayout milestones = activity.findViewById(R.id.ll_milestone_container);
        assertEquals(3, milestones.getChildCount());
        assertEquals(activity.getString(R.string.dashboard_milestone_upcoming, 7), ((TextView) milestones.getChildAt(0)).getText().toString());

        activity.findViewById(R.id.tvViewAll).performClick();
        assertEquals(4, milestones.getChildCount());
        assertEquals(activity.getString(R.string.dashboard_milestone_upcoming, 90), ((TextView) milestones.getChildAt(3)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCollapse).getVisibility());

        activity.findViewById(R.id.tvCollapse).performClick();
        assertEquals(3, milestones.getChildCount());
    }
}
