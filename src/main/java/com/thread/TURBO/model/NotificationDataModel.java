package com.thread.TURBO.model;

/**
 * One notification of the participant's notification list.
 */
public class NotificationDataModel {
}
