/*
 * Converts the server's schedule entries into TaskSchedule rows, one per entry and in input order,
 * by copying fields one to one. Fields the entry does not supply (displayTaskTitle,
 * activitySchedulingMode, completedDateTime, syncedDateTime) keep their Java defaults.
 */
package com.thread.TURBO.task_schedule;

import android.content.Context;

import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;

import java.util.ArrayList;
import java.util.List;

/** Turns the server's schedule entries into TaskSchedule rows. */
public final class ScheduleHelper {

    private ScheduleHelper() {
    }

    /**
     * Never returns null: a null input gives an empty list. Because both timestamps stay 0, a row
     * built here, even one marked completed, does not satisfy the pending-sync query
     * (completedDateTime > syncedDateTime).
     */
    public static List<TaskSchedule> getTaskSchedules(Context context, ArrayList<ParticipantTaskSchedules> schedules, String userId) {
        List<TaskSchedule> taskSchedules = new ArrayList<>();
        if (schedules == null) {
            return taskSchedules;
        }
        for (ParticipantTaskSchedules entry : schedules) {
            TaskSchedule schedule = new TaskSchedule();
            schedule.studyVersionId = entry.studyVersionId;
            // The server's taskInstanceId becomes the row key used by TaskScheduleDBHelper.
            schedule.taskInstanceUUID = entry.taskInstanceId;
            schedule.taskId = entry.taskId;
            schedule.taskType = entry.taskType;
            schedule.taskTitle = entry.taskTitle;
            schedule.taskClassName = entry.taskClassName;
            schedule.taskFileName = entry.taskFileName;
            schedule.scheduleId = entry.scheduleId;
            schedule.allowMultiple = entry.allowMultiple;
            schedule.sequence = entry.sequence;
            schedule.startDay = entry.startDay;
            schedule.endDay = entry.endDay;
            schedule.scheduleDay = entry.scheduleDay;
            schedule.scheduleCount = entry.scheduleCount;
            schedule.activityIsOptional = entry.activityIsOptional;
            schedule.completed = entry.completed;
            schedule.dailyCompletionCount = entry.dailyCompletionCount;
            schedule.visitId = entry.visitId;
            taskSchedules.add(schedule);
        }
        return taskSchedules;
    }
}
