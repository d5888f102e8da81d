package com.thread.TURBO.task_schedule;

import com.thread.TURBO.R;

import java.io.Serializable;

import adapters.BinderRecyclerAdapter;
import items.BaseItemType;

/**
 * One scheduled instance of a task on one study day (scheduleDay), keyed by taskInstanceUUID.
 * completedDateTime is the last local completion, syncedDateTime the last upload the server took.
 */
public class TaskSchedule extends BaseItemType implements Serializable {

    public String taskInstanceUUID;
    public String taskId;
    public String taskType;
    public String taskTitle;
    public String displayTaskTitle;
    public String taskClassName;
    public String taskFileName;
    public String studyVersionId;
    public String scheduleId;
    /** The study visit a telehealth row books (telehealth rows only). */
    public String visitId;
    public String activitySchedulingMode;
    public boolean allowMultiple;
    public boolean activityIsOptional;
    public boolean completed;
    public int sequence;
    public int startDay;
    public int endDay;
    public int scheduleDay;
    public int scheduleCount;
    public int dailyCompletionCount;
    public long completedDateTime;
    public long syncedDateTime;

    public String getTaskInstanceUUID() {
        return taskInstanceUUID;
    }

    public int getDailyCompletionCount() {
        return dailyCompletionCount;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int getItemLayoutId(BinderRecyclerAdapter adapter) {
        return R.layout.item_schedule_new;
    }
}
