/*
 * Adapts TaskNotificationDao to TurboDatabase for task notification rows, and adds queries by task
 * id, key, event key and day. Queries return the DAO's Single or list unchanged. Single-item
 * deletes, inserts and updates, plus the batch update, run on the io scheduler with completion
 * observed on the main thread. Their subscriptions are registered with SubscriptionHelper, and
 * errors are only printed. clear and insert(List) hand straight to the DAO with no scheduler
 * chain.
 */
package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.TaskNotification;

import dao.TaskNotificationDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class TaskNotificationHelper implements TurboDatabase<TaskNotification> {
    private static final String TAG = TaskNotificationHelper.class.getSimpleName();

    //DAO
    private final TaskNotificationDao dao;

    public TaskNotificationHelper(TaskNotificationDao dao) {
        this.dao = dao;
    }

    @Override
    public void clear() {
        // Calls dao.clear() on whatever thread invokes this, with no io scheduling or error
        // handler around it.
        dao.clear();
    }

    @Override
    public Single<TaskNotification> get(int uniqueId) {
        return dao.get(uniqueId);
    }

    public Single<List<TaskNotification>> getScheduledNotifications() {
        return dao.getScheduledNotifications();
    }

    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId) {
        return dao.getSingleScheduledCallNotifications(taskId);
    }

    /**
     * Overload of the task-id query that also filters by key; each overload forwards to the
     * matching DAO overload.
     */
    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String taskId, String key) {
        return dao.getSingleScheduledCallNotifications(taskId, key);
    }

    public Single<List<TaskNotification>> getTelehealthScheduledEventTwoNotification(String eventKey) {
        return dao.getTelehealthScheduledEventTwoNotification(eventKey);
    }

    @Override
    public Single<List<TaskNotification>> loadAll() {
        return dao.loadAll();
    }

    public Single<List<TaskNotification>> loadAllByDay(int day) {
        return dao.loadAllByDay(day);
    }

    /**
     * Synchronous: returns the list on the calling thread, whereas the day-based loaders return a
     * Single.
     */
    public List<TaskNotification> loadAllByTaskId(String key) {
        return dao.loadAllByTaskId(key);
    }

    public Single<List<TaskNotification>> loadAllTillDay(int day) {
        return dao.loadAllTillDay(day);
    }

    @Override
    public void delete(int uniqueId) {
        // Delete by id is wrapped in fromCallable to move it off the caller's thread; the true
        // result only satisfies Callable.
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(uniqueId);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(TaskNotification item) {
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(item);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(TaskNotification item) {
        // Uses the reactive insert from the DAO directly, subscribed on io and tracked so the
        // subscription is registered with SubscriptionHelper.
        SubscriptionHelper.track(dao.insert(item)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));

    }

    @Override
    public void update(TaskNotification item) {
        SubscriptionHelper.track(dao.update(item).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }


    @Override
    public void insert(List<TaskNotification> items) {
        // Passes the list straight to dao.insert; no io scheduling, error handler or
        // SubscriptionHelper tracking is applied here.
        dao.insert(items);
    }

    public void update(List<TaskNotification> items) {
        // Batch counterpart of update(TaskNotification). It makes one updateAll call with the same
        // io/main-thread chain and printed errors.
        SubscriptionHelper.track(dao.updateAll(items).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
