package com.thread.TURBO.bridge.body;

import java.util.List;

import z9.a_2;
import z9.c_2;

/**
 * Sends task instance ids. The ScheduleUUID accessors read and write this same list.
 */
public class TaskScheduleRequest {

    @a_2
    @c_2("taskInstanceIds")
    private List<String> taskInstanceIds;

    /**
     * The list reference is kept as given, not copied.
     */
    public TaskScheduleRequest(List<String> scheduleUUIDs) {
        this.taskInstanceIds = scheduleUUIDs;
    }

    public List<String> getScheduleUUID() {
        return taskInstanceIds;
    }

    public void setScheduleUUID(List<String> scheduleUUIDs) {
        this.taskInstanceIds = scheduleUUIDs;
    }

}
