/*
 * Exposes VisitContactDetailsDao through TurboDatabase, with contact data addressed by appointment
 * id. Address and phone lookups forward the DAO's String Single. Writes include whole-row inserts
 * and updates, deletes by appointment id, and field-level updates of address or phone number. Each
 * write runs on the io scheduler, observes on the main thread, prints errors and is tracked by
 * SubscriptionHelper.
 */
package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import dao.VisitContactDetailsDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class VisitContactDetailsHelper implements TurboDatabase<VisitContactDetails> {
    private static final String TAG = VisitContactDetailsHelper.class.getSimpleName();

    private final VisitContactDetailsDao dao;

    public VisitContactDetailsHelper(VisitContactDetailsDao dao) {
        this.dao = dao;
    }

    @Override
    public void clear() {
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.clear();
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Emits just the address string for the appointment instead of the whole row; the caller
     * subscribes and chooses the thread.
     */
    public Single<String> getAddress(String appointmentId) {
        return dao.getAddress(appointmentId);
    }

    public Single<String> getPhoneNumber(String appointmentId) {
        return dao.getPhoneNumber(appointmentId);
    }

    @Override
    public Single<VisitContactDetails> get(int uniqueId) {
        return null;
    }

    @Override
    public Single<List<VisitContactDetails>> loadAll() {
        return null;
    }

    @Override
    public void delete(int item) {

    }

    @Override
    public void delete(VisitContactDetails item) {
    }

    public void deleteByAppointmentId(String id) {
        // The plain DAO delete is wrapped in fromCallable to move it onto the io scheduler; the
        // returned true is ignored.
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.deleteByAppointmentId(id);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(VisitContactDetails item) {
        // dao.insert is already reactive, so it is chained directly without a fromCallable
        // wrapper.
        SubscriptionHelper.track(dao.insert(item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(VisitContactDetails item) {
        SubscriptionHelper.track(dao.update(item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<VisitContactDetails> items) {
        // Same chain as the single insert, but with one DAO call covering the whole list.
        SubscriptionHelper.track(dao.insert(items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    public void updateAddress(String appointmentId, String address) {
        // Changes only the address column for the given appointment. The DAO takes appointmentId
        // first and the new value second, which is the same order as this method's parameters.
        SubscriptionHelper.track(dao.updateAddress(appointmentId, address)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    public void updatePhoneNumber(String appointmentId, String phoneNumber) {
        // Same pattern as updateAddress, for the phone number. Both return at once while the write
        // finishes later on io, so an immediate getPhoneNumber may still emit the old value.
        SubscriptionHelper.track(dao.updatePhoneNumber(appointmentId, phoneNumber)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
