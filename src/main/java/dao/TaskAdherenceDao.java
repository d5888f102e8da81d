/*
 * Keeps one TaskAdherence row per taskId and totals the completedCount and scheduledCount columns
 * over the whole table. A lookup by taskId returns a Single. The full list and both totals are
 * read synchronously on the calling thread.
 */
package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** TaskAdherence rows, one per taskId. */
public class TaskAdherenceDao extends BaseDao<TaskAdherence> {

    public TaskAdherenceDao(SQLiteOpenHelper database) {
        super(database, TaskAdherence.class, "taskId");
    }

    public Single<TaskAdherence> findById(String taskId) {
        return one("taskId = ?", taskId);
    }

    public List<TaskAdherence> loadAllRecords() {
        // The where clause "1" is true for every row, so the whole table is returned.
        return rows("1");
    }

    public int getTotalCompletedTasks() {
        // sum adds completedCount across all rows, e.g. rows holding 2 and 3 give 5.
        return sum("completedCount");
    }

    public int getTotalScheduledTasks() {
        return sum("scheduledCount");
    }

    public Completable insert(TaskAdherence item) {
        return later(() -> put(item));
    }

    public Completable update(TaskAdherence item) {
        return later(() -> change(item));
    }

    public Completable insert(List<TaskAdherence> items) {
        return later(() -> putAll(items));
    }

    public Completable updateAll(List<TaskAdherence> items) {
        return later(() -> changeAll(items));
    }
}
