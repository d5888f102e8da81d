package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import dao.TelehealthAppointmentDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import yd.q_2;

/**
 * Helper for TelehealthAppointment rows, keyed by a String appointment id.
 */
public class TelehealthAppointmentHelper implements TurboDatabase<TelehealthAppointment> {
    private static final String TAG = TelehealthAppointmentHelper.class.getSimpleName();

    private final TelehealthAppointmentDao dao;

    public TelehealthAppointmentHelper(TelehealthAppointmentDao dao) {
        this.dao = dao;
    }

    @Override
    public void clear() {
        SubscriptionHelper.track(yd.a_2.b(() -> {
            dao.clear();
            return true;
        })
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    public q_2<TelehealthAppointment> findByAppointmentId(String id) {
        return dao.findByAppointmentId(id);
    }

    @Override
    public q_2<TelehealthAppointment> get(int id) {
        return null;
    }

    /**
     * Returns a whole appointment even though the name mentions only the date.
     */
    public q_2<TelehealthAppointment> getAppointmentDateByAppointmentId(String id) {
        return dao.getAppointmentDateByAppointmentId(id);
    }

    public q_2<String> getUUIDByAppointmentId(String id) {
        return dao.getUUIDByAppointmentId(id);
    }

    @Override
    public q_2<List<TelehealthAppointment>> loadAll() {
        return dao.loadAll();
    }

    @Override
    public void delete(int uniqueId) {
    }

    @Override
    public void delete(TelehealthAppointment item) {

    }

    /**
     * Deletes by appointment id. Failures are printed and never reach the caller.
     */
    public void deleteByAppointmentId(String id) {
        SubscriptionHelper.track(yd.a_2.b(() -> {
            dao.deleteByAppointmentId(id);
            return true;
        })
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(TelehealthAppointment item) {
        SubscriptionHelper.track(dao.insert(item)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(TelehealthAppointment item) {
        SubscriptionHelper.track(dao.update(item)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TelehealthAppointment> items) {
        SubscriptionHelper.track(dao.insert(items)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * 5 InProgress
     * 10 Cancelled
     * 11 Missed
     *
     * @param status status code
     * @param id     appointment id
     */
    public void update(int status, String id) {
        // Only codes 5, 10 and 11 map to stored text. For example, update(10, id) writes
        // "Cancelled".
        String statusDesc = null;
        switch (status) {
            case 5:
                statusDesc = "InProgress";
                break;
            case 10:
                statusDesc = "Cancelled";
                break;
            case 11:
                statusDesc = "Missed";
                break;
            // Any other code throws IllegalStateException on the calling thread before any
            // database work starts, so callers must pass one of the three codes.
            default:
                throw new IllegalStateException("Unexpected value: " + status);
        }

        // The status text goes first and the appointment id second. Both are Strings, so swapping
        // them still compiles.
        SubscriptionHelper.track(dao.updateStatus(statusDesc, id)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }
}
