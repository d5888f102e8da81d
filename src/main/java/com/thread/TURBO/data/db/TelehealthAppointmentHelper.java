/*
 * Wraps TelehealthAppointmentDao behind TurboDatabase and adds lookups and deletes by String
 * appointment id. Lookups return the DAO's Single for the caller to subscribe to. Writes,
 * including deleteByAppointmentId and status updates, run on the io scheduler, report completion
 * on the main thread and print any error. Each registers its Disposable with SubscriptionHelper.
 * update(int, String) turns a numeric status code into the text passed to dao.updateStatus.
 */
package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import dao.TelehealthAppointmentDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class TelehealthAppointmentHelper implements TurboDatabase<TelehealthAppointment> {
    private static final String TAG = TelehealthAppointmentHelper.class.getSimpleName();

    private final TelehealthAppointmentDao dao;

    public TelehealthAppointmentHelper(TelehealthAppointmentDao dao) {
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
     * Returns the DAO's Single unchanged; no scheduler is applied here, so the subscriber decides
     * where the query runs.
     */
    public Single<TelehealthAppointment> findByAppointmentId(String id) {
        return dao.findByAppointmentId(id);
    }

    @Override
    public Single<TelehealthAppointment> get(int id) {
        return null;
    }

    public Single<TelehealthAppointment> getAppointmentDateByAppointmentId(String id) {
        return dao.getAppointmentDateByAppointmentId(id);
    }

    /**
     * A narrower query that emits one String for the appointment rather than the whole entity.
     */
    public Single<String> getUUIDByAppointmentId(String id) {
        return dao.getUUIDByAppointmentId(id);
    }

    @Override
    public Single<List<TelehealthAppointment>> loadAll() {
        return dao.loadAll();
    }

    @Override
    public void delete(int uniqueId) {
    }

    @Override
    public void delete(TelehealthAppointment item) {

    }

    public void deleteByAppointmentId(String id) {
        // The plain DAO delete is wrapped in fromCallable so it runs on the io scheduler; the true
        // value exists only to satisfy Callable.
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
    public void insert(TelehealthAppointment item) {
        SubscriptionHelper.track(dao.insert(item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(TelehealthAppointment item) {
        SubscriptionHelper.track(dao.update(item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TelehealthAppointment> items) {
        SubscriptionHelper.track(dao.insert(items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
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
        // Starts as null, but every path that does not throw assigns it, so updateStatus never
        // receives null from this method.
        String statusDesc = null;
        // Maps codes to stored text: 5 becomes InProgress, 10 becomes Cancelled and 11 becomes
        // Missed. For example, update(10, id) writes Cancelled for that appointment id.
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
            default:
                // Any other code, such as 0 or 6, throws on the caller's thread before any chain
                // is built, so nothing is written.
                throw new IllegalStateException("Unexpected value: " + status);
        }

        // The write completes later on the io scheduler, and an immediate findByAppointmentId may
        // still see the old status.
        SubscriptionHelper.track(dao.updateStatus(statusDesc, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
