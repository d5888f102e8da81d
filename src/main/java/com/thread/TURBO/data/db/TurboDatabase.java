/*
 * Generic contract that each table helper implements, so any entity type T is cleared, read and
 * written through one shared set of operations.
 */
package com.thread.TURBO.data.db;

import java.util.List;

import io.reactivex.Single;

public interface TurboDatabase<T> {
    void clear();

    Single<T> get(int uniqueId);

    Single<List<T>> loadAll();

    void delete(int item);

    void delete(T item);

    void insert(T item);

    void update(T taskAdherence);

    void insert(List<T> items);
}
