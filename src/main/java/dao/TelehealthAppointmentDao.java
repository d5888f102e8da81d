package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** TelehealthAppointment rows, one per appointmentId. */
public class TelehealthAppointmentDao extends BaseDao<TelehealthAppointment> {

    public TelehealthAppointmentDao(SQLiteOpenHelper database) {
        super(database, TelehealthAppointment.class, "appointmentId");
    }

    public q_2<TelehealthAppointment> findByAppointmentId(String appointmentId) {
        return one("appointmentId = ?", appointmentId);
    }

    public q_2<TelehealthAppointment> getAppointmentDateByAppointmentId(String appointmentId) {
        return findByAppointmentId(appointmentId);
    }

    public q_2<String> getUUIDByAppointmentId(String appointmentId) {
        return findByAppointmentId(appointmentId).f(appointment -> appointment.taskInstanceUUID);
    }

    public void deleteByAppointmentId(String appointmentId) {
        remove("appointmentId = ?", appointmentId);
    }

    public a_2 insert(TelehealthAppointment item) {
        return later(() -> put(item));
    }

    public a_2 update(TelehealthAppointment item) {
        return later(() -> change(item));
    }

    public a_2 insert(List<TelehealthAppointment> items) {
        return later(() -> putAll(items));
    }

    public a_2 updateStatus(String status, String appointmentId) {
        return later(() -> set("status = ?", "appointmentId = ?", status, appointmentId));
    }
}
