package com.thread.TURBO.model;

/**
 * Reply to the start confirmation: the study start as epoch milliseconds.
 */
public class TriggeredDayConfirmResponse {

    private long studyStartDate;

    public long getStudyStartDate() {
        return studyStartDate;
    }
}
