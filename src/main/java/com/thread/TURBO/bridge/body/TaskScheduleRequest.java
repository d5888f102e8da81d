/*
 * Gson request body carrying task instance ids under "taskInstanceIds"; the accessors are named
 * for schedule UUIDs but read and write that same list.
 */
package com.thread.TURBO.bridge.body;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskScheduleRequest {

    @Expose
    @SerializedName("taskInstanceIds")
    private List<String> taskInstanceIds;

    /**
     * The given list is stored by reference, so later changes the caller makes to it show up in
     * the request.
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
