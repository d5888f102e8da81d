/*
 * Writes rows through the app database's DAOs and the two notification helpers, then reads them
 * back, changes them and deletes or clears them, all under Robolectric. setUp swaps the Rx io
 * scheduler before touching the database, takes the instance getInstance returns and empties every
 * table, so each test counts from zero rows; tearDown puts the Rx plugins back.
 */
package com.thread.TURBO.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.thread.TURBO.data.db.entity.NormalNotification;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.data.db.entity.TaskNotification;

import dao.TaskAdherenceDao;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private AppDatabase database;

    @Before
    public void setUp() {
        // Any work subscribed on Schedulers.io() runs on the test thread instead, so the blocking
        // calls below do not wait on another thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        database = AppDatabase.getInstance(ApplicationProvider.getApplicationContext());
        // The database comes from getInstance rather than a fresh build, so rows a previous test
        // left are removed here.
        database.clearAllTables();
    }

    @After
    public void tearDown() {
        // Without the reset, the trampoline handler would stay in force for test classes that run
        // afterwards.
        RxJavaPlugins.reset();
    }

    // TaskAdherenceHelper needs AppLogger (still pending), so this goes through its DAO.
    @Test
    public void taskAdherenceRowIsWrittenReadUpdatedAndDeleted() {
        TaskAdherenceDao dao = database.taskAdherenceDao();
        TaskAdherence adherence = new TaskAdherence();
        adherence.setTaskId("survey-1");
        adherence.setScheduledCount(3);
        dao.insert(adherence).blockingAwait();
        assertEquals(3, dao.findById("survey-1").blockingGet().getScheduledCount());

        adherence.setCompletedCount(2);
        dao.update(adherence).blockingAwait();
        assertEquals(2, dao.findById("survey-1").blockingGet().getCompletedCount());
        // With only this one row stored, the total equals its completed count, 2.
        assertEquals(2, dao.getTotalCompletedTasks());

        dao.delete(adherence);
        assertTrue(dao.loadAllRecords().isEmpty());
    }

    @Test
    public void notificationsAreStoredAndCleared() {
        TaskNotificationHelper tasks = new TaskNotificationHelper(database.taskNotificationDao());
        NormalNotificationHelper custom = new NormalNotificationHelper(database.normalNotificationDao());
        TaskNotification reminder = new TaskNotification();
        reminder.taskId = "survey-1";
        reminder.scheduleDay = 2;
        // The second notification keeps its field defaults, so loadAll finds 2 rows but
        // loadAllByDay(2) matches only the reminder.
        tasks.insert(Arrays.asList(reminder, new TaskNotification()));
        NormalNotification note = new NormalNotification();
        note.notificationId = "n-1";
        custom.insert(note);

        assertEquals(2, tasks.loadAll().blockingGet().size());
        assertEquals(1, tasks.loadAllByDay(2).blockingGet().size());
        assertEquals(1, custom.loadAllByNotificationId("n-1").size());

        tasks.clear();
        custom.clear();
        assertTrue(tasks.loadAll().blockingGet().isEmpty());
        assertTrue(custom.loadAll().blockingGet().isEmpty());
    }
}
