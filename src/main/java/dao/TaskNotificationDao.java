package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TaskNotification;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** TaskNotification rows; the generated id is also the alarm's request code. */
public class TaskNotificationDao extends BaseDao<TaskNotification> {

    public TaskNotificationDao(SQLiteOpenHelper database) {
        super(database, TaskNotification.class, "id");
    }

    public q_2<List<TaskNotification>> getScheduledNotifications() {
        return list("isScheduled = 1");
    }

    public q_2<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId) {
        return list("isScheduled = 1 AND taskId = ?", taskId);
    }

    public q_2<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId, String key) {
        return list("isScheduled = 1 AND taskId = ? AND callReminderNotificationKey = ?", taskId, key);
    }

    public q_2<List<TaskNotification>> getTelehealthScheduledEventTwoNotification(String eventKey) {
        return list("isScheduled = 1 AND eventType = ?", eventKey);
    }

    public q_2<List<TaskNotification>> loadAllByDay(int day) {
        return list("scheduleDay = ?", day);
    }

    public List<TaskNotification> loadAllByTaskId(String taskId) {
        return rows("taskId = ?", taskId);
    }

    public q_2<List<TaskNotification>> loadAllTillDay(int day) {
        return list("scheduleDay <= ?", day);
    }

    public a_2 insert(TaskNotification item) {
        return later(() -> put(item));
    }

    public a_2 update(TaskNotification item) {
        return later(() -> change(item));
    }

    /** Runs at once: the helper does not subscribe to anything here. */
    public void insert(List<TaskNotification> items) {
        putAll(items);
    }

    public a_2 updateAll(List<TaskNotification> items) {
        return later(() -> changeAll(items));
    }
}
