package com.thread.TURBO.task_schedule;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import dao.BaseDao;
import io.reactivex.Single;

/**
 * The stored task schedules, one row per taskInstanceUUID. A completed row is waiting for upload
 * while its completedDateTime is later than its syncedDateTime.
 */
public class TaskScheduleDBHelper extends BaseDao<TaskSchedule> {

    public TaskScheduleDBHelper(SQLiteOpenHelper database) {
        super(database, TaskSchedule.class, "taskInstanceUUID");
    }

    public void saveTaskSchedules(List<TaskSchedule> schedules) {
        putAll(schedules);
    }

    public void clearSchedulesFromDay(int day) {
        remove("scheduleDay >= ?", day);
    }

    /** The rows of a study day: those scheduled on it and those whose window (startDay..endDay) is open on it. */
    public Single<List<TaskSchedule>> getScheduledTasksByDay(int day) {
        return list("(scheduleDay = ? OR startDay <= ? AND endDay >= ?) ORDER BY sequence", day, day, day);
    }

    public Single<List<TaskSchedule>> getScheduledTasksById(String taskId) {
        return list("taskId = ?", taskId);
    }

    public Single<TaskSchedule> getTaskScheduleByUUID(String taskInstanceUUID) {
        return one("taskInstanceUUID = ?", taskInstanceUUID);
    }

    public Single<TaskSchedule> getTaskScheduleByType(String taskType, int day) {
        return one("taskType = ? AND scheduleDay = ? ORDER BY sequence", taskType, day);
    }

    public Single<List<TaskSchedule>> getTaskSchedulesGroupByTaskId() {
        return list("1 GROUP BY taskId");
    }

    /** Takes the completion state of each schedule as given (by the server or the adherence merge). */
    public void updateCompletedRecords(List<TaskSchedule> schedules) {
        for (TaskSchedule schedule : schedules) {
            set("completed = ?, dailyCompletionCount = ?, allowMultiple = ?", "taskInstanceUUID = ?",
                    schedule.completed, schedule.dailyCompletionCount, schedule.allowMultiple, schedule.taskInstanceUUID);
        }
    }

    public void updateCompletedRecordsPreZero(List<TaskSchedule> schedules) {
        updateCompletedRecords(schedules);
    }

    /** Counts one more completion at the given time; the row then waits for upload. */
    public void updateCompletedTask(String taskInstanceUUID, long time) {
        set("completed = 1, dailyCompletionCount = dailyCompletionCount + 1, completedDateTime = ?", "taskInstanceUUID = ?",
                time, taskInstanceUUID);
    }

    public List<TaskSchedule> doGetAllPendingSyncRecords() {
        return rows("completed = 1 AND completedDateTime > syncedDateTime");
    }

    public void updateSyncedRecords(List<TaskSchedule> schedules, Long time) {
        for (TaskSchedule schedule : schedules) {
            set("syncedDateTime = ?", "taskInstanceUUID = ?", time, schedule.taskInstanceUUID);
        }
    }
}
