/*
 * Keeps SiteTeamVisitNotification rows keyed by id and queries them by id or by appointmentId.
 * Deletes run directly on the calling thread. Inserts and updates, single or list, are wrapped
 * through later and returned as Completables.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** SiteTeamVisitNotification rows, one per server id. */
public class SiteTeamVisitNotificationDao extends BaseDao<SiteTeamVisitNotification> {

    public SiteTeamVisitNotificationDao(SQLiteOpenHelper database) {
        super(database, SiteTeamVisitNotification.class, "id");
    }

    /**
     * Issues one delete per id in list order rather than a single query; an empty list deletes
     * nothing.
     */
    public void deleteByIds(List<String> ids) {
        for (String id : ids) {
            deleteById(id);
        }
    }

    public void deleteById(String id) {
        // Runs at once and removes the rows whose id matches.
        remove("id = ?", id);
    }

    public Single<SiteTeamVisitNotification> get(String id) {
        return one("id = ?", id);
    }

    public Single<List<SiteTeamVisitNotification>> getSiteScheduledEventTwo(String appointmentId) {
        // Delegates to getSiteScheduledNotificationsByAppointmentId, so both return the same rows,
        // filtered only on appointmentId.
        return getSiteScheduledNotificationsByAppointmentId(appointmentId);
    }

    public Single<List<SiteTeamVisitNotification>> getSiteScheduledNotificationsByAppointmentId(String appointmentId) {
        // Returns every row for the appointment as one list inside a Single.
        return list("appointmentId = ?", appointmentId);
    }

    public Completable insert(SiteTeamVisitNotification item) {
        return later(() -> put(item));
    }

    public Completable update(SiteTeamVisitNotification item) {
        return later(() -> change(item));
    }

    public Completable insert(List<SiteTeamVisitNotification> items) {
        return later(() -> putAll(items));
    }

    public Completable update(List<SiteTeamVisitNotification> items) {
        return later(() -> changeAll(items));
    }
}
