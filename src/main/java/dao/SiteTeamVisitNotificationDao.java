package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** SiteTeamVisitNotification rows, one per server id. */
public class SiteTeamVisitNotificationDao extends BaseDao<SiteTeamVisitNotification> {

    public SiteTeamVisitNotificationDao(SQLiteOpenHelper database) {
        super(database, SiteTeamVisitNotification.class, "id");
    }

    public void deleteByIds(List<String> ids) {
        for (String id : ids) {
            deleteById(id);
        }
    }

    public void deleteById(String id) {
        remove("id = ?", id);
    }

    public q_2<SiteTeamVisitNotification> get(String id) {
        return one("id = ?", id);
    }

    public q_2<List<SiteTeamVisitNotification>> getSiteScheduledEventTwo(String appointmentId) {
        return getSiteScheduledNotificationsByAppointmentId(appointmentId);
    }

    public q_2<List<SiteTeamVisitNotification>> getSiteScheduledNotificationsByAppointmentId(String appointmentId) {
        return list("appointmentId = ?", appointmentId);
    }

    public a_2 insert(SiteTeamVisitNotification item) {
        return later(() -> put(item));
    }

    public a_2 update(SiteTeamVisitNotification item) {
        return later(() -> change(item));
    }

    public a_2 insert(List<SiteTeamVisitNotification> items) {
        return later(() -> putAll(items));
    }

    public a_2 update(List<SiteTeamVisitNotification> items) {
        return later(() -> changeAll(items));
    }
}
