package com.thread.TURBO.model;

import java.util.List;

/**
 * Tasks and custom notifications the participant has turned off, each with the moment it was
 * turned off (epoch milliseconds, study day and start-date offset).
 */
public class DisableItems {

    private List<Task> tasks;
    private List<CustomNotification> customNotifications;

    public List<Task> getTasks() {
        return tasks;
    }

    public List<CustomNotification> getCustomNotifications() {
        return customNotifications;
    }

    public static class Task {
        public String resourceId;
        public Long participantDisableStartDateTimeEpoc;
        public int participantDisableStartDay;
        public String participantDisableStartDateOffset;
    }

    public static class CustomNotification {
        public String resourceId;
        public Long participantDisableStartDateTimeEpoc;
        public int participantDisableStartDay;
        public String participantDisableStartDateOffset;
    }
}
