package com.thread.TURBO.data.db.entity;

/**
 * A scheduled task reminder. id is the row id and the alarm's request code; duration is an
 * ISO-8601 period counted from local midnight of scheduleDay.
 */
public class TaskNotification {

    public int id;
    public boolean isScheduled;
    public String taskId;
    public String taskInstanceUUID;
    public String message;
    public String duration;
    public int scheduleDay;
    public String type;
    public String eventType;
    public String eventTime;
    public String notificationUUID;
    public String notificationMLKey;
    public String callReminderNotificationKey;
}
