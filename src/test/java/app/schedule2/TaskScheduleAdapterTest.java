package app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.widget.calendar.CalendarSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import adapters.BinderRecyclerAdapter;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import summary.CompletionSummaryMap;

/** The rows of the activities list: a past day's row without history, and a finished row. */
@RunWith(RobolectricTestRunner.class)
public class TaskScheduleAdapterTest {

    private Activity activity;
    private TaskScheduleAdapter binder;
    private final List<TaskSchedule> opened = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceStore.put(PreferenceKeys.APP_CONTEXT, activity);
        PreferenceStore.clear();
        CalendarSelection.selectedDate = null;
        binder = new TaskScheduleAdapter();
        binder.getSelectSubject().subscribe(opened::add);
    }

    private RecyclerView show(TaskSchedule schedule) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new BinderRecyclerAdapter(Collections.singletonList(schedule)).addBinder(binder));
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void pastDayRowOpensOnlyWithHistory() {
        TaskSchedule done = new TaskSchedule();
        done.taskId = "T-DAILY";
        done.taskType = "survey";
        done.taskTitle = "Daily Symptoms";
        done.completed = true;
        done.dailyCompletionCount = 1;
        CalendarSelection.selectedDate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));

        show(done).getChildAt(0).performClick();
        assertTrue(opened.isEmpty());
        assertEquals(activity.getString(R.string.activity_history_unavailable), ShadowToast.getTextOfLatestToast());

        CompletionSummaryMap summaries = new CompletionSummaryMap();
        summaries.summaries.put("T-DAILY", new CompletionSummary(Collections.singletonList("1000*R-1"), Collections.singletonList("R-1")));
        PreferenceStore.put(PreferenceKeys.DAILY_SUMMARIES, summaries);
        show(done).getChildAt(0).performClick();
        assertEquals(done, opened.get(0));
    }

    @Test
    public void finishedTaskIsMarkedDone() {
        Context context = activity;
        AppDatabase.getInstance(context).clearAllTables();
        ParticipantTaskSchedules entry = new ParticipantTaskSchedules();
        entry.taskInstanceId = "instance-0";
        entry.taskId = "T-DAILY";
        entry.taskType = "survey";
        entry.taskTitle = "Daily Symptoms";
        ArrayList<ParticipantTaskSchedules> entries = new ArrayList<>();
        entries.add(entry);
        TaskScheduleManager manager = new TaskScheduleManager();
        manager.storeTaskAndScheduleData(context, entries);
        manager.updateCompletedTask(context, "instance-0");

        TaskSchedule row = manager.getTodayScheduledTasksByDay(context).blockingGet().get(0);
        RecyclerView list = show(row);
        ImageView completion = list.getChildAt(0).findViewById(R.id.iv_completion);
        assertEquals(R.drawable.ic_check, org.robolectric.Shadows.shadowOf(completion.getDrawable()).getCreatedFromResId());
        list.getChildAt(0).performClick();
        assertTrue(opened.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
