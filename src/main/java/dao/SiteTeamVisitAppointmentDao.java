/*
 * Stores SiteTeamVisitAppointment rows keyed by appointmentId and looks one up by that key. Every
 * write here is passed as a lambda to later, so the caller gets back a Completable rather than a
 * finished write.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** SiteTeamVisitAppointment rows, one per appointmentId. */
public class SiteTeamVisitAppointmentDao extends BaseDao<SiteTeamVisitAppointment> {

    public SiteTeamVisitAppointmentDao(SQLiteOpenHelper database) {
        super(database, SiteTeamVisitAppointment.class, "appointmentId");
    }

    public Single<SiteTeamVisitAppointment> findByAppointmentId(String appointmentId) {
        // one returns a Single for the row whose appointmentId matches.
        return one("appointmentId = ?", appointmentId);
    }

    public Completable insert(SiteTeamVisitAppointment item) {
        return later(() -> put(item));
    }

    public Completable update(SiteTeamVisitAppointment item) {
        return later(() -> change(item));
    }

    public Completable insert(List<SiteTeamVisitAppointment> items) {
        return later(() -> putAll(items));
    }

    public Completable updateStatus(String status, String appointmentId) {
        // Changes only the status column of the rows with this appointmentId. The arguments bind
        // in order: status to the SET placeholder, then appointmentId to the WHERE placeholder.
        return later(() -> set("status = ?", "appointmentId = ?", status, appointmentId));
    }
}
