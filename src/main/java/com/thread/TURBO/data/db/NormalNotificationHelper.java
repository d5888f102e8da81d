/*
 * Wraps the notification DAO behind the TurboDatabase interface. Read methods return the DAO's
 * result for the caller to consume. Single-item and batch updates, inserts and deletes are fired
 * here: each is subscribed on the IO scheduler, observed on the main thread and registered with
 * SubscriptionHelper. Their errors are only printed, so callers get no completion signal. The list
 * insert and clear call the DAO directly on the calling thread.
 */
package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.NormalNotification;

import dao.NormalNotificationDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class NormalNotificationHelper implements TurboDatabase<NormalNotification> {

    private static final String TAG = NormalNotificationHelper.class.getSimpleName();
    private final NormalNotificationDao dao;

    @Override
    public void clear() {
        dao.clear();
    }

    @Override
    public Single<NormalNotification> get(int id) {
        return dao.get(id);
    }

    public Single<List<NormalNotification>> getScheduledNotifications() {
        return dao.getScheduled();
    }

    @Override
    public Single<List<NormalNotification>> loadAll() {
        return dao.loadAll();
    }

    public Single<List<NormalNotification>> loadAllByDay(int day) {
        return dao.loadAllByDay(day);
    }

    /**
     * Unlike the other reads, this returns a plain List, so the query runs on whichever thread
     * calls it.
     */
    public List<NormalNotification> loadAllByNotificationId(String notificationId) {
        return dao.loadAllByNotificationId(notificationId);
    }

    public Single<List<NormalNotification>> loadAllTillDay(int day) {
        return dao.loadAllTillDay(day);
    }


    public NormalNotificationHelper(NormalNotificationDao dao) {
        this.dao = dao;
    }


    @Override
    public void delete(NormalNotification notification) {
        // The DAO delete is deferred inside a Completable so it runs on the IO scheduler rather
        // than on the caller's thread.
        SubscriptionHelper.addSubscription(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(notification);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(NormalNotification notification) {
        SubscriptionHelper.addSubscription(dao.insert(notification)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(NormalNotification notification) {
        SubscriptionHelper.addSubscription(dao.update(notification)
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
    public void insert(List<NormalNotification> data) {
        // Runs synchronously on the calling thread, unlike the single-item insert.
        dao.insert(data);
    }

    /**
     * Batch update with the same fire-and-forget pattern as the single-item update.
     */
    public void update(List<NormalNotification> adherenceList) {
        SubscriptionHelper.addSubscription(dao.update(adherenceList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

}
