package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import dao.VisitContactDetailsDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import yd.q_2;

/**
 * Helper for VisitContactDetails rows. Reads and writes go by appointment id.
 */
public class VisitContactDetailsHelper implements TurboDatabase<VisitContactDetails> {
    private static final String TAG = VisitContactDetailsHelper.class.getSimpleName();

    private final VisitContactDetailsDao dao;

    public VisitContactDetailsHelper(VisitContactDetailsDao dao) {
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

    /**
     * Looked up by appointment id, not the int key.
     */
    public q_2<String> getAddress(String appointmentId) {
        return dao.getAddress(appointmentId);
    }

    public q_2<String> getPhoneNumber(String appointmentId) {
        return dao.getPhoneNumber(appointmentId);
    }

    @Override
    public q_2<VisitContactDetails> get(int uniqueId) {
        return null;
    }

    @Override
    public q_2<List<VisitContactDetails>> loadAll() {
        return null;
    }

    @Override
    public void delete(int item) {

    }

    @Override
    public void delete(VisitContactDetails item) {
    }

    /**
     * Removes the rows for this appointment id. Failures are only printed.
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
    public void insert(VisitContactDetails item) {
        SubscriptionHelper.track(dao.insert(item)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(VisitContactDetails item) {
        SubscriptionHelper.track(dao.update(item)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<VisitContactDetails> items) {
        SubscriptionHelper.track(dao.insert(items)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * The appointment id comes first and the address second, in the same order the DAO takes them.
     * Both are Strings, so a swap still compiles but writes wrong data.
     */
    public void updateAddress(String appointmentId, String address) {
        SubscriptionHelper.track(dao.updateAddress(appointmentId, address)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * The same argument order as updateAddress: the appointment id first, then the phone number.
     */
    public void updatePhoneNumber(String appointmentId, String phoneNumber) {
        SubscriptionHelper.track(dao.updatePhoneNumber(appointmentId, phoneNumber)
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
                }, Throwable::printStackTrace));
    }
}
