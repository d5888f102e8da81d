/*
 * Wraps the visit notification DAO behind TurboDatabase, using string notification ids as keys.
 * Queries by notification id or appointment id return the DAO's Single for the caller to
 * subscribe. Writes and deletes, single or batch, run on the IO scheduler, are observed on the
 * main thread, are registered with SubscriptionHelper and only print errors. The int-keyed get
 * returns null and the int-keyed delete and clear do nothing, so the String overloads are the
 * working path.
 */
package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import dao.SiteTeamVisitNotificationDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class SiteTeamVisitNotificationHelper implements TurboDatabase<SiteTeamVisitNotification> {

    private final SiteTeamVisitNotificationDao dao;

    public SiteTeamVisitNotificationHelper(SiteTeamVisitNotificationDao dao) {
        this.dao = dao;
    }

    /**
     * Removes every notification whose id is in the list with a single DAO call, deferred so it
     * runs off the caller's thread.
     */
    public void deleteByIdList(List<String> idList) {
        SubscriptionHelper.addSubscription(io.reactivex.Completable.fromCallable(() -> {
            dao.deleteByIds(idList);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * String-keyed lookup; the int overload below returns null, so use this one.
     */
    public Single<SiteTeamVisitNotification> get(String notificationId) {
        return dao.get(notificationId);
    }

    public Single<List<SiteTeamVisitNotification>> getSiteScheduledEventTwoNotification(String appointmentId) {
        return dao.getSiteScheduledEventTwo(appointmentId);
    }

    /**
     * Returns all of the DAO's scheduled notifications for one appointment, for the caller to
     * subscribe.
     */
    public Single<List<SiteTeamVisitNotification>> getSiteScheduledNotificationsByAppointmentId(String appointmentId) {
        return dao.getSiteScheduledNotificationsByAppointmentId(appointmentId);
    }

    @Override
    public Single<SiteTeamVisitNotification> get(int id) {
        return null;
    }

    @Override
    public Single<List<SiteTeamVisitNotification>> loadAll() {
        return dao.loadAll();
    }

    @Override
    public void clear() {

    }

    @Override
    public void delete(SiteTeamVisitNotification data) {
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
    public void insert(SiteTeamVisitNotification data) {
        SubscriptionHelper.addSubscription(dao.insert(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(SiteTeamVisitNotification data) {
        SubscriptionHelper.addSubscription(dao.update(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {

    }

    /**
     * This String overload is the delete that reaches the DAO; delete(int) above does nothing.
     */
    public void delete(String id) {
        SubscriptionHelper.addSubscription(io.reactivex.Completable.fromCallable(() -> {
            dao.deleteById(id);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<SiteTeamVisitNotification> data) {
        // The batch insert runs asynchronously through the same IO-scheduler pattern as the single
        // insert.
        SubscriptionHelper.addSubscription(dao.insert(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Batch update using the same fire-and-forget pattern; there is no completion callback to the
     * caller.
     */
    public void update(List<SiteTeamVisitNotification> data) {
        SubscriptionHelper.addSubscription(dao.update(data)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

}
