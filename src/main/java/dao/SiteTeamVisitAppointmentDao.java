package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** SiteTeamVisitAppointment rows, one per appointmentId. */
public class SiteTeamVisitAppointmentDao extends BaseDao<SiteTeamVisitAppointment> {

    public SiteTeamVisitAppointmentDao(SQLiteOpenHelper database) {
        super(database, SiteTeamVisitAppointment.class, "appointmentId");
    }

    public q_2<SiteTeamVisitAppointment> findByAppointmentId(String appointmentId) {
        return one("appointmentId = ?", appointmentId);
    }

    public a_2 insert(SiteTeamVisitAppointment item) {
        return later(() -> put(item));
    }

    public a_2 update(SiteTeamVisitAppointment item) {
        return later(() -> change(item));
    }

    public a_2 insert(List<SiteTeamVisitAppointment> items) {
        return later(() -> putAll(items));
    }

    public a_2 updateStatus(String status, String appointmentId) {
        return later(() -> set("status = ?", "appointmentId = ?", status, appointmentId));
    }
}
