package com.thread.TURBO.model;

/**
 * Whether the participant receives messages by SMS.
 */
public class OptInSMSModel {

    public boolean optInSMS;

    public OptInSMSModel(boolean optInSMS) {
        this.optInSMS = optInSMS;
    }
}
