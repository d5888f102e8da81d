package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** The address and phone number given for each appointment; the id is generated. */
public class VisitContactDetailsDao extends BaseDao<VisitContactDetails> {

    public VisitContactDetailsDao(SQLiteOpenHelper database) {
        super(database, VisitContactDetails.class, "id");
    }

    public q_2<String> getAddress(String appointmentId) {
        return one("appointmentId = ?", appointmentId).f(details -> details.address);
    }

    public q_2<String> getPhoneNumber(String appointmentId) {
        return one("appointmentId = ?", appointmentId).f(details -> details.phoneNumber);
    }

    public void deleteByAppointmentId(String appointmentId) {
        remove("appointmentId = ?", appointmentId);
    }

    public a_2 insert(VisitContactDetails item) {
        return later(() -> put(item));
    }

    public a_2 update(VisitContactDetails item) {
        return later(() -> change(item));
    }

    public a_2 insert(List<VisitContactDetails> items) {
        return later(() -> putAll(items));
    }

    public a_2 updateAddress(String appointmentId, String address) {
        return later(() -> set("address = ?", "appointmentId = ?", address, appointmentId));
    }

    public a_2 updatePhoneNumber(String appointmentId, String phoneNumber) {
        return later(() -> set("phoneNumber = ?", "appointmentId = ?", phoneNumber, appointmentId));
    }
}
