package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.NormalNotification;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** NormalNotification (custom notification) rows; the generated id is also the alarm's request code. */
public class NormalNotificationDao extends BaseDao<NormalNotification> {

    public NormalNotificationDao(SQLiteOpenHelper database) {
        super(database, NormalNotification.class, "id");
    }

    public q_2<List<NormalNotification>> getScheduled() {
        return list("isScheduled = 1");
    }

    public q_2<List<NormalNotification>> loadAllByDay(int day) {
        return list("scheduleDay = ?", day);
    }

    public List<NormalNotification> loadAllByNotificationId(String notificationId) {
        return rows("notificationId = ?", notificationId);
    }

    public q_2<List<NormalNotification>> loadAllTillDay(int day) {
        return list("scheduleDay <= ?", day);
    }

    public a_2 insert(NormalNotification item) {
        return later(() -> put(item));
    }

    public a_2 update(NormalNotification item) {
        return later(() -> change(item));
    }

    /** Runs at once: the helper does not subscribe to anything here. */
    public void insert(List<NormalNotification> items) {
        putAll(items);
    }

    public a_2 update(List<NormalNotification> items) {
        return later(() -> changeAll(items));
    }
}
