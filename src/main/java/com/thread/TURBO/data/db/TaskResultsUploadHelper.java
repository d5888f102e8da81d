package com.thread.TURBO.data.db;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.thread.TURBO.data.db.entity.UploadRequest;

import dao.UploadRequestDao;

import java.util.List;

import subscriptions.SubscriptionHelper;

import yd.q_2;

/**
 * Helper for UploadRequest rows used for task-result uploads. Unlike the other helpers, it keeps
 * no TAG.
 */
public class TaskResultsUploadHelper implements TurboDatabase<UploadRequest> {
    private final UploadRequestDao dao;

    public TaskResultsUploadHelper(UploadRequestDao dao) {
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

    @Override
    public q_2<UploadRequest> get(int uniqueId) {
        return dao.get(uniqueId);
    }

    @Override
    public q_2<List<UploadRequest>> loadAll() {
        return dao.loadAll();
    }

    /**
     * Synchronous and returns a plain list, unlike loadAll.
     */
    public List<UploadRequest> loadAllRequests() {
        return dao.loadAllRequests();
    }

    @Override
    public void insert(UploadRequest item) {
        dao.insert(item).blockingGet();
    }

    /**
     * Returns the DAO result untouched so the caller can use the Long it carries. Nothing here
     * tracks it.
     */
    public q_2<Long> insertItem(UploadRequest item) {
        return dao.insert(item);
    }

    @Override
    public void insert(List<UploadRequest> items) {
        dao.insert(items);
    }

    @Override
    public void delete(int uniqueId) {
        // The lambda returns true only to satisfy the wrapper. The success callback ignores it.
        SubscriptionHelper.track(yd.a_2.b(() -> {
            dao.delete(uniqueId);
            return true;
        })
                .f(io.reactivex.schedulers.Schedulers.io())
                .c(AndroidSchedulers.mainThread())
                .d(() -> {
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
