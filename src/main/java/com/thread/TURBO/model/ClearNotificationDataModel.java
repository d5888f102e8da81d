/*
 * Holds a participant id, a clear-all flag and a timezone offset, all set once by the constructor;
 * the class offers no getters or setters.
 */
package com.thread.TURBO.model;

/**
 * Clears the participant's notifications.
 */
public class ClearNotificationDataModel {

    private String participantId;
    private boolean clearAll;
    private String timezoneOffset;

    public ClearNotificationDataModel(String participantId, boolean clearAll, String timezoneOffset) {
        this.participantId = participantId;
        this.clearAll = clearAll;
        this.timezoneOffset = timezoneOffset;
    }
}
