/*
 * Stores the contact details of each appointment in rows with a generated id. It reads or updates
 * the address and phoneNumber columns by appointmentId. Each read maps the matched row to one
 * field. Each update changes only its column, binding the new value before the appointmentId.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** The address and phone number given for each appointment; the id is generated. */
public class VisitContactDetailsDao extends BaseDao<VisitContactDetails> {

    public VisitContactDetailsDao(SQLiteOpenHelper database) {
        super(database, VisitContactDetails.class, "id");
    }

    public Single<String> getAddress(String appointmentId) {
        // Loads the matching row and maps it to its address. Under RxJava 2 map rules, a null
        // address makes the Single fail rather than emit null.
        return one("appointmentId = ?", appointmentId).map(details -> details.address);
    }

    public Single<String> getPhoneNumber(String appointmentId) {
        // Same lookup as getAddress, mapped to phoneNumber, with the same null rule.
        return one("appointmentId = ?", appointmentId).map(details -> details.phoneNumber);
    }

    public void deleteByAppointmentId(String appointmentId) {
        // Runs at once, removing every row whose appointmentId matches.
        remove("appointmentId = ?", appointmentId);
    }

    public Completable insert(VisitContactDetails item) {
        return later(() -> put(item));
    }

    public Completable update(VisitContactDetails item) {
        return later(() -> change(item));
    }

    public Completable insert(List<VisitContactDetails> items) {
        return later(() -> putAll(items));
    }

    public Completable updateAddress(String appointmentId, String address) {
        // The parameters arrive appointmentId first but are bound address first, matching the
        // order of the SET and WHERE placeholders.
        return later(() -> set("address = ?", "appointmentId = ?", address, appointmentId));
    }

    public Completable updatePhoneNumber(String appointmentId, String phoneNumber) {
        // Same ordering as updateAddress: phoneNumber fills the SET placeholder, and appointmentId
        // the WHERE placeholder.
        return later(() -> set("phoneNumber = ?", "appointmentId = ?", phoneNumber, appointmentId));
    }
}
