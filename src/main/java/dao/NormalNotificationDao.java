/*
 * Reads and writes NormalNotification rows through the BaseDao helpers. Queries pass an SQL where
 * clause with ? placeholders and bound arguments. Single writes and the list update are each
 * wrapped in a lambda handed to later, which gives the caller a Completable. insert(List) is the
 * exception and writes directly.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.NormalNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** NormalNotification (custom notification) rows; the generated id is also the alarm's request code. */
public class NormalNotificationDao extends BaseDao<NormalNotification> {

    public NormalNotificationDao(SQLiteOpenHelper database) {
        // "id" is passed as the column that identifies a row, the generated id named in the class
        // comment.
        super(database, NormalNotification.class, "id");
    }

    public Single<List<NormalNotification>> getScheduled() {
        return list("isScheduled = 1");
    }

    /**
     * Matches one scheduleDay exactly. loadAllTillDay is the one that also returns earlier days.
     */
    public Single<List<NormalNotification>> loadAllByDay(int day) {
        return list("scheduleDay = ?", day);
    }

    /**
     * Unlike the Single queries, rows returns the List itself, so the read happens on the calling
     * thread during this call.
     */
    public List<NormalNotification> loadAllByNotificationId(String notificationId) {
        return rows("notificationId = ?", notificationId);
    }

    public Single<List<NormalNotification>> loadAllTillDay(int day) {
        // The <= comparison returns the given day and every earlier one, e.g. day 3 also returns
        // the rows of days 1 and 2.
        return list("scheduleDay <= ?", day);
    }

    public Completable insert(NormalNotification item) {
        return later(() -> put(item));
    }

    public Completable update(NormalNotification item) {
        return later(() -> change(item));
    }

    /** Runs at once: the helper does not subscribe to anything here. */
    public void insert(List<NormalNotification> items) {
        putAll(items);
    }

    public Completable update(List<NormalNotification> items) {
        return later(() -> changeAll(items));
    }
}
