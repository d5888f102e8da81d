/*
 * Wraps a TaskAdherenceDao behind the TurboDatabase interface for reading and writing task
 * adherence records. Reads pass straight through, either as a Single the caller subscribes to or
 * as a plain value computed on the calling thread. Writes run in the background. Each one builds
 * an Rx chain that runs the DAO work on the io scheduler and observes completion on the Android
 * main thread, then hands the Disposable to SubscriptionHelper.track. Because these methods return
 * void, nothing tells a caller when a write has finished.
 */
package com.thread.TURBO.data.db;

import app.logging.AppLogger;

import app.logging.LogTags;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import io.reactivex.android.schedulers.AndroidSchedulers;

import dao.TaskAdherenceDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class TaskAdherenceHelper implements TurboDatabase<TaskAdherence> {
    private static final String TAG = TaskAdherenceHelper.class.getSimpleName();

    //DAO
    private final TaskAdherenceDao dao;

    public TaskAdherenceHelper(TaskAdherenceDao dao) {
        this.dao = dao;
    }

    @Override
    public void clear() {
        // dao.clear() is wrapped in Completable.fromCallable so it runs on the io scheduler. The
        // returned true only satisfies Callable, and just completion or error matters. Errors are
        // printed, not rethrown.
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.clear();
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));

    }

    @Override
    public Single<TaskAdherence> get(int uniqueId) {
        return null;
    }

    public Single<TaskAdherence> findById(String id) {
        return dao.findById(id);
    }

    @Override
    public Single<List<TaskAdherence>> loadAll() {
        return dao.loadAll();
    }

    /**
     * Synchronous counterpart of loadAll: the list comes back directly on the caller's thread
     * instead of as a Single to subscribe to.
     */
    public List<TaskAdherence> loadAllRecords() {
        return dao.loadAllRecords();
    }

    @Override
    public void delete(int uniqueId) {

    }

    /**
     * Entity delete uses the same fromCallable chain as clear, so it runs on the io scheduler
     * rather than on the caller's thread.
     */
    @Override
    public void delete(TaskAdherence taskAdherence) {
        SubscriptionHelper.track(io.reactivex.Completable.fromCallable(() -> {
            dao.delete(taskAdherence);
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Returns an int from the DAO on the calling thread, so the caller waits for the count query;
     * the same holds for getTotalScheduledTasks.
     */
    public int getTotalCompletedTasks() {
        return dao.getTotalCompletedTasks();
    }

    public int getTotalScheduledTasks() {
        return dao.getTotalScheduledTasks();
    }


    @Override
    public void insert(TaskAdherence taskAdherence) {
        // dao.insert already yields a reactive type, so it is chained directly without
        // fromCallable. Failures go to AppLogger under the DATABASE tag instead of the stack-trace
        // printing used by the other writes.
        SubscriptionHelper.track(dao.insert(taskAdherence)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> AppLogger.log(LogTags.DATABASE, "Exception: %s", e)));
    }

    @Override
    public void update(TaskAdherence taskAdherence) {
        SubscriptionHelper.track(dao.update(taskAdherence)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TaskAdherence> items) {
        SubscriptionHelper.track(dao.insert(items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> AppLogger.log(LogTags.DATABASE, "Exception: %s", e)));
    }

    /**
     * Not an interface override. It sends the whole list through one dao.updateAll call rather
     * than calling update once per item.
     */
    public void update(List<TaskAdherence> items) {
        SubscriptionHelper.track(dao.updateAll(items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
