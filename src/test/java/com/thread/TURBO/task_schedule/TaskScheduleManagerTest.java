package com.thread.TURBO.task_schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.data.db.AppDatabase;
import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TaskScheduleManagerTest {

    @Test
    public void scheduleSavedForADayIsFoundByThatDay() {
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceStore.put(PreferenceKeys.APP_CONTEXT, context);
        long start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5);
        PreferenceStore.getSharedPreferences(true).edit().putLong("start_date", start).commit();
        AppDatabase.getInstance(context).clearAllTables();
        ParticipantTaskSchedules entry = new ParticipantTaskSchedules();
        entry.taskInstanceId = "instance-2";
        entry.taskId = "survey-1";
        entry.scheduleDay = 2;
        ArrayList<ParticipantTaskSchedules> entries = new ArrayList<>();
        entries.add(entry);

        TaskScheduleManager manager = new TaskScheduleManager();
        manager.storeTaskAndScheduleData(context, entries);

        Date dayTwo = new Date(start + TimeUnit.DAYS.toMillis(2));
        List<TaskSchedule> found = manager.getScheduledTasksByDate(context, dayTwo).blockingGet();
        assertEquals("instance-2", found.get(0).taskInstanceUUID);
        assertTrue(manager.getScheduledTasksByDate(context, new Date(start)).blockingGet().isEmpty());

        manager.updateCompletedTask(context, "instance-2");
        TaskScheduleDBHelper store = AppDatabase.getInstance(context).taskScheduleDBHelper();
        List<TaskSchedule> pending = store.doGetAllPendingSyncRecords();
        assertTrue(pending.get(0).isCompleted());
        store.updateSyncedRecords(pending, System.currentTimeMillis());
        assertTrue(store.doGetAllPendingSyncRecords().isEmpty());
    }
}
