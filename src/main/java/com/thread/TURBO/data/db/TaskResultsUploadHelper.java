/*
 * Connects UploadRequestDao to TurboDatabase for stored upload requests. Reads forward the DAO's
 * Single or, in loadAllRequests, a plain list. clear and delete by id run on the io scheduler
 * through a tracked Completable, while the remaining writes call the DAO directly. There are two
 * insert paths: insert waits for the DAO's Single, and insertItem returns that Single so the
 * caller can get the emitted Long and choose the thread.
 */
package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.UploadRequest;

import dao.UploadRequestDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import io.reactivex.Single;

public class TaskResultsUploadHelper implements TurboDatabase<UploadRequest> {
    private final UploadRequestDao dao;

    public TaskResultsUploadHelper(UploadRequestDao dao) {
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

    @Override
    public Single<UploadRequest> get(int uniqueId) {
        return dao.get(uniqueId);
    }

    @Override
    public Single<List<UploadRequest>> loadAll() {
        return dao.loadAll();
    }

    public List<UploadRequest> loadAllRequests() {
        return dao.loadAllRequests();
    }

    @Override
    public void insert(UploadRequest item) {
        // blockingGet subscribes and waits on the calling thread, so the row is written before
        // this returns and the emitted Long is dropped. Calling it from the main thread blocks
        // that thread for the duration of the write.
        dao.insert(item).blockingGet();
    }

    public Single<Long> insertItem(UploadRequest item) {
        return dao.insert(item);
    }

    @Override
    public void insert(List<UploadRequest> items) {
        dao.insert(items);
    }

    @Override
    public void delete(int uniqueId) {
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
    public void delete(UploadRequest item) {
        dao.delete(item);
    }

    @Override
    public void update(UploadRequest item) {
        dao.update(item);
    }
}
