package com.thread.TURBO.bridge.body;

import com.thread.TURBO.task_schedule.TaskSchedule;

import java.util.List;

import z9.a_2;
import z9.c_2;

/**
 * Wraps the task schedule list in one field keyed "taskSchedules".
 */
public class TaskScheduleBody {

    @a_2
    @c_2("taskSchedules")
    public List<TaskSchedule> taskSchedules;

}
