/*
 * Keeps TelehealthAppointment rows keyed by appointmentId. Every lookup goes through
 * findByAppointmentId, and getUUIDByAppointmentId maps the found row to its taskInstanceUUID
 * field. Status changes touch only the status column; deletes run directly on the calling thread.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** TelehealthAppointment rows, one per appointmentId. */
public class TelehealthAppointmentDao extends BaseDao<TelehealthAppointment> {

    public TelehealthAppointmentDao(SQLiteOpenHelper database) {
        super(database, TelehealthAppointment.class, "appointmentId");
    }

    public Single<TelehealthAppointment> findByAppointmentId(String appointmentId) {
        return one("appointmentId = ?", appointmentId);
    }

    public Single<TelehealthAppointment> getAppointmentDateByAppointmentId(String appointmentId) {
        // Returns the whole row, not just a date, so the date has to be read from the emitted
        // appointment.
        return findByAppointmentId(appointmentId);
    }

    public Single<String> getUUIDByAppointmentId(String appointmentId) {
        // map runs only when a row is emitted. Under RxJava 2 rules, a null taskInstanceUUID makes
        // the Single fail with a NullPointerException instead of emitting null.
        return findByAppointmentId(appointmentId).map(appointment -> appointment.taskInstanceUUID);
    }

    public void deleteByAppointmentId(String appointmentId) {
        // Runs at once and removes the rows for this appointment.
        remove("appointmentId = ?", appointmentId);
    }

    public Completable insert(TelehealthAppointment item) {
        return later(() -> put(item));
    }

    public Completable update(TelehealthAppointment item) {
        return later(() -> change(item));
    }

    public Completable insert(List<TelehealthAppointment> items) {
        return later(() -> putAll(items));
    }

    public Completable updateStatus(String status, String appointmentId) {
        // Binds status to the SET placeholder and appointmentId to the WHERE placeholder, in that
        // order.
        return later(() -> set("status = ?", "appointmentId = ?", status, appointmentId));
    }
}
