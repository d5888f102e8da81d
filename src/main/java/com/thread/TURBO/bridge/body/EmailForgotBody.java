package com.thread.TURBO.bridge.body;

/**
 * Starts a password reset by e-mail (isEmail) or by phone.
 */
public class EmailForgotBody {

    private String studyId;
    private String phoneNumber;
    private String email;
    private boolean isEmail;

    public EmailForgotBody(String studyId, String phoneNumber, String email, boolean isEmail) {
        this.studyId = studyId;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.isEmail = isEmail;
    }
}
