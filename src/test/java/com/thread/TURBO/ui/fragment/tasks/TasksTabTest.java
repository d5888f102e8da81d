package com.thread.TURBO.ui.fragment.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SurveyTaskActivity;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;
import com.thread.TURBO.utils.DateUtils;
import com.thread.widget.calendar.CalendarCustomView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.TaskResult;

import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The activities tab as MainActivity shows it, against the study server stand-in (alex = P-1001,
 * study started two days ago), one test a job. The same flows ran green in a scratch build where
 * the classes other issues write were stand-ins; here it waits for MainApp and the data provider
 * (issue 7), MainActivity (12), SurveyTask/SurveyTaskActivity (14), the visit banners (19) and
 * the shared utils.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {
    private final StudyServer server = new StudyServer().start(0);
    private MainActivity activity;
    private TasksFragment tab;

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
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        SessionInfo session = MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body();
        MainApp.studyManager.saveSession(session);
        PreferenceStore.getPreferences(true).edit().putLong("start_date", session.getStartDate()).commit();
        AppDatabase.getInstance(app).clearAllTables();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = (TasksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TasksFragment.presenter.loadSchedules(done -> { });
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

    private RecyclerView list() {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    private View row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.task_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private CalendarView header() {
        return (CalendarView) ((android.view.ViewGroup) tab.getView().findViewById(R.id.calendarViewContainer)).getChildAt(0);
    }

    private void pickDay(Date day) {
        header().findViewById(R.id.iv_calendar).performClick();
        CalendarCustomView calendar = header().findViewById(R.id.calendarView);
        GridLayout grid = (GridLayout) calendar.getChildAt(1);
        String label = new SimpleDateFormat("d").format(day);
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            if (label.contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no day " + label);
    }

    private boolean asked(String pathPart) {
        for (RecordedRequest request : server.requests()) {
            if (request.getPath().contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void todaysListFromTheSeededSchedule() {
        row("Daily Symptoms");
        assertEquals(activity.getString(R.string.rss_activities_today_header_message),
                ((TextView) tab.getView().findViewById(R.id.activity_header_message)).getText().toString());
    }

    @Test
    public void anotherDayFromTheCalendarThenBackToToday() {
        pickDay(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        row("Daily Symptoms");
        assertTrue(asked("startDate="));

        header().findViewById(R.id.btn_back_to_today).performClick();
        idle();
        assertEquals(DateUtils.getPlainDateFromDateTime(System.currentTimeMillis()),
                DateUtils.getPlainDateFromDateTime(TaskSchedulePresenter.selectedDate.getTime()));
        row("Daily Symptoms");
    }

    @Test
    public void openATaskThenSaveItsResult() {
        row("Daily Symptoms").performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyTaskActivity.class.getName(), started.getComponent().getClassName());

        tab.onActivityResult(1492, Activity.RESULT_OK,
                new Intent().putExtra("ViewTaskActivity.ExtraTaskResult", new TaskResult(tab.currentSchedule.taskId)));
        idle();
        assertTrue(asked("adherence"));
        for (int i = 0; i < 100 && !asked("responsemanagement/surveys"); i++) {
            SystemClock.sleep(20);
        }
        assertTrue(asked("responsemanagement/surveys"));
        ImageView done = row("Daily Symptoms").findViewById(R.id.iv_completion);
        assertEquals(R.drawable.ic_check, shadowOf(done.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pastSurveyOpensWithItsAnswers() throws Exception {
        Date yesterday = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        pickDay(yesterday);
        TaskSchedule daily = null;
        for (TaskSchedule schedule : TaskSchedulePresenter.scheduleList) {
            daily = "T-DAILY".equals(schedule.taskId) ? schedule : daily;
        }
        tab.showTaskSchedule(daily, TaskProvider.loadTask(activity, daily), true);
        idle();
        assertTrue(asked("latestresponse"));
        assertEquals(SurveyTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertTrue(!swipe.isRefreshing());
        row("Daily Symptoms");
    }

    @Test
    public void reloadRequiredSyncsTheScheduleAgain() {
        int before = server.requests().size();
        TasksFragment.setReloadRequired(true);
        tab.onPause();
        tab.onResume();
        idle();
        boolean fetched = false;
        List<RecordedRequest> requests = server.requests();
        for (RecordedRequest request : requests.subList(before, requests.size())) {
            fetched |= request.getPath().contains("schedules/notifications");
        }
        assertTrue(fetched);
    }

    @Test
    public void participantNameShown() {
        // The profile arrives after the first resume; the name shows from the next one on.
        tab.onPause();
        tab.onResume();
        TextView name = tab.getView().findViewById(R.id.tvName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertTrue(name.getText().toString(), name.getText().toString().contains("alex"));
    }

    @Test
    public void notifiedTaskOpensByItself() {
        MainApp.studyManager.setPendingToken("T-DAILY");
        TasksFragment.presenter.refreshTasks();
        idle();
        assertEquals("T-DAILY", tab.currentSchedule.taskId);
        assertEquals(SurveyTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionalTasksLeftOutOfProgress() {
        List<TaskSchedule> today = new TaskScheduleManager().getTodayScheduledTasksByDay(activity).blockingGet();
        int required = 0;
        TaskSchedule first = null;
        for (TaskSchedule schedule : today) {
            if (!schedule.activityIsOptional) {
                required++;
                first = first == null ? schedule : first;
            }
        }
        for (TaskSchedule schedule : today) {
            if (schedule.activityIsOptional) {
                new TaskScheduleManager().updateCompletedTask(activity, schedule.taskInstanceUUID);
            }
        }
        new TaskScheduleManager().updateCompletedTask(activity, first.taskInstanceUUID);
        tab.onResume();
        idle();
        assertEquals(Math.round(100f / required), ((ProgressBar) header().findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void timeTravelMovesTheListsDay() {
        Date tomorrow = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        tab.onDateChanged(tomorrow, true);
        idle();
        assertEquals(tomorrow, PreferenceStore.get(PreferenceKeys.SELECTED_DATE));
        RecyclerView.Adapter<?> rows = list().getAdapter();
        assertEquals(R.layout.layout_go_back, rows.getItemViewType(rows.getItemCount() - 1));
    }
}
