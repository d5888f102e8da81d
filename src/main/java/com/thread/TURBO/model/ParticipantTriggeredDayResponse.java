package com.thread.TURBO.model;

/**
 * State of the study start: piConfirmed once the investigator has confirmed day 0, status once it
 * has started.
 */
public class ParticipantTriggeredDayResponse {

    private boolean piConfirmed;
    private boolean status;

    public boolean isPiConfirmed() {
        return piConfirmed;
    }

    public boolean isStatus() {
        return status;
    }
}
