/*
 * Request or reply for the verification phone's SMS choice. The flag is public, while message is
 * private and read through getMessage.
 */
package com.thread.TURBO.model;

/**
 * Whether the verification phone receives SMS, with the server's message.
 */
public class VerificationOptInSMSModel {

    public boolean verificationOptInSMS;
    private String message;

    public VerificationOptInSMSModel(boolean verificationOptInSMS) {
        this.verificationOptInSMS = verificationOptInSMS;
    }

    public VerificationOptInSMSModel(boolean verificationOptInSMS, String message) {
        // Delegates to the one-argument constructor so the flag is set in one place; message stays
        // null when that constructor is used alone.
        this(verificationOptInSMS);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
