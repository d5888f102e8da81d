/*
 * Queries TaskNotification rows by the isScheduled flag, taskId, reminder key, eventType and
 * scheduleDay, mostly as Singles. Writes go through later as Completables. insert(List) and
 * loadAllByTaskId are the exceptions and run directly on the calling thread.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TaskNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** TaskNotification rows; the generated id is also the alarm's request code. */
public class TaskNotificationDao extends BaseDao<TaskNotification> {

    public TaskNotificationDao(SQLiteOpenHelper database) {
        super(database, TaskNotification.class, "id");
    }

    public Single<List<TaskNotification>> getScheduledNotifications() {
        // Selects rows whose isScheduled column holds 1. The 1 is written into the SQL text rather
        // than bound as an argument.
        return list("isScheduled = 1");
    }

    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId) {
        // Adds a taskId filter to the scheduled rows, so one task's pending notifications come
        // back.
        return list("isScheduled = 1 AND taskId = ?", taskId);
    }

    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId, String key) {
        // Narrows the taskId overload by callReminderNotificationKey. The two placeholders bind in
        // order: taskId, then key.
        return list("isScheduled = 1 AND taskId = ? AND callReminderNotificationKey = ?", taskId, key);
    }

    public Single<List<TaskNotification>> getTelehealthScheduledEventTwoNotification(String eventKey) {
        // The parameter is bound to the eventType column, combined with the isScheduled = 1
        // filter.
        return list("isScheduled = 1 AND eventType = ?", eventKey);
    }

    public Single<List<TaskNotification>> loadAllByDay(int day) {
        return list("scheduleDay = ?", day);
    }

    public List<TaskNotification> loadAllByTaskId(String taskId) {
        // Returns the List directly, so the query runs during this call rather than on
        // subscription.
        return rows("taskId = ?", taskId);
    }

    public Single<List<TaskNotification>> loadAllTillDay(int day) {
        // The <= comparison includes the given day and every earlier one, unlike loadAllByDay,
        // which matches one day exactly.
        return list("scheduleDay <= ?", day);
    }

    public Completable insert(TaskNotification item) {
        return later(() -> put(item));
    }

    public Completable update(TaskNotification item) {
        return later(() -> change(item));
    }

    /** Runs at once: the helper does not subscribe to anything here. */
    public void insert(List<TaskNotification> items) {
        putAll(items);
    }

    public Completable updateAll(List<TaskNotification> items) {
        return later(() -> changeAll(items));
    }
}
