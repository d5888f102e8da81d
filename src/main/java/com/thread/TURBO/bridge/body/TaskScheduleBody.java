/*
 * Gson wrapper holding the list of task schedules under the JSON key "taskSchedules".
 */
package com.thread.TURBO.bridge.body;

import com.thread.TURBO.task_schedule.TaskSchedule;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskScheduleBody {

    @Expose
    @SerializedName("taskSchedules")
    public List<TaskSchedule> taskSchedules;

}
