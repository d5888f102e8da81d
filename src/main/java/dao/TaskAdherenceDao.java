package dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.List;

import yd.a_2;
import yd.q_2;

/** TaskAdherence rows, one per taskId. */
public class TaskAdherenceDao extends BaseDao<TaskAdherence> {

    public TaskAdherenceDao(SQLiteOpenHelper database) {
        super(database, TaskAdherence.class, "taskId");
    }

    public q_2<TaskAdherence> findById(String taskId) {
        return one("taskId = ?", taskId);
    }

    public List<TaskAdherence> loadAllRecords() {
        return rows("1");
    }

    public int getTotalCompletedTasks() {
        return sum("completedCount");
    }

    public int getTotalScheduledTasks() {
        return sum("scheduledCount");
    }

    public a_2 insert(TaskAdherence item) {
        return later(() -> put(item));
    }

    public a_2 update(TaskAdherence item) {
        return later(() -> change(item));
    }

    public a_2 insert(List<TaskAdherence> items) {
        return later(() -> putAll(items));
    }

    public a_2 updateAll(List<TaskAdherence> items) {
        return later(() -> changeAll(items));
    }
}
