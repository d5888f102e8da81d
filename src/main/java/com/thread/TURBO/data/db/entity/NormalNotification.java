package com.thread.TURBO.data.db.entity;

/**
 * A scheduled custom (non-task) notification. id is the row id and the alarm's request code;
 * notificationId is the server's id that the user can disable.
 */
public class NormalNotification {

    public int id;
    public boolean isScheduled;
    public String notificationId;
    public String message;
    public String duration;
    public int scheduleDay;
    public String type;
    public String notificationUUID;
}
