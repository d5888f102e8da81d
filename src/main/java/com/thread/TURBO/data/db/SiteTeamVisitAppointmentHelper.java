/*
 * Wraps the visit appointment DAO behind TurboDatabase. The lookup by appointment id and loadAll
 * return the DAO's Single for the caller to subscribe. Every write, including the list insert,
 * runs on the IO scheduler with main-thread observation, is registered with SubscriptionHelper and
 * only prints errors. get(int) returns null and clear does nothing, so fetch single rows through
 * findByAppointmentId.
 */
package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import dao.SiteTeamVisitAppointmentDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class SiteTeamVisitAppointmentHelper implements TurboDatabase<SiteTeamVisitAppointment> {

    private final SiteTeamVisitAppointmentDao dao;

    public SiteTeamVisitAppointmentHelper(SiteTeamVisitAppointmentDao dao) {
        this.dao = dao;
    }

    /**
     * The parameter is named eventId but is passed to the DAO as the appointment id.
     */
    public Single<SiteTeamVisitAppointment> findByAppointmentId(String eventId) {
        return dao.findByAppointmentId(eventId);
    }


    @Override
    public Single<SiteTeamVisitAppointment> get(int id) {
        return null;
    }

    @Override
    public Single<List<SiteTeamVisitAppointment>> loadAll() {
        return dao.loadAll();
    }

    @Override
    public void clear() {

    }

    @Override
    public void delete(SiteTeamVisitAppointment data) {
        // The delete is deferred inside a Completable so the DAO call runs on the IO scheduler.
        SubscriptionHelper.addSubscription(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(data);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(SiteTeamVisitAppointment data) {
        SubscriptionHelper.addSubscription(dao.insert(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(SiteTeamVisitAppointment data) {
        SubscriptionHelper.addSubscription(dao.update(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {
        SubscriptionHelper.addSubscription(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(id);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<SiteTeamVisitAppointment> data) {
        // The batch insert also goes through the asynchronous path, unlike the synchronous list
        // insert in NormalNotificationHelper.
        SubscriptionHelper.addSubscription(dao.insert(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Maps a numeric event type to the status written for the appointment with eventId: 5 gives
     * "InProgress", 10 gives "Cancelled" and 11 gives "Missed". Any other value throws before any
     * database work; for example, 7 throws "Unexpected value: 7".
     */
    public void update(int eventType, String eventId) {
        String status = "";
        switch (eventType) {
            case 5:
                status = "InProgress";
                break;
            case 10:
                status = "Cancelled";
                break;
            case 11:
                status = "Missed";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + eventType);
        }
        // The status write runs asynchronously, so the method returns before the row changes.
        SubscriptionHelper.addSubscription(dao.updateStatus(status,eventId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
