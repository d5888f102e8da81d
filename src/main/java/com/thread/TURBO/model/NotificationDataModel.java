package com.thread.TURBO.model;

/**
 * One notification of the participant's notification list.
 */
public class NotificationDataModel {
    public String id;
    public String title;
    public String message;
    public boolean read;
}
