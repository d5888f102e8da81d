/*
 * Body for one-time-code requests and replies. Each constructor fills only its own set of fields
 * and leaves the others null, so the constructor used decides which fields are present.
 */
package com.thread.TURBO.bridge.body;

/**
 * Requests or checks a one-time code, and carries the e-mail verification state back.
 */
public class VerifyOTPBody {

    /**
     * Boxed Boolean, so it stays null when one of the other two constructors builds the body.
     */
    public Boolean emailVerified;
    private String studyId;
    private String email;
    private String mobileNumber;
    private String language;
    private String name;
    private String otp;
    private String selectedStudyId;

    public VerifyOTPBody(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public VerifyOTPBody(String mobileNumber, String email, String otp) {
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.otp = otp;
    }

    public VerifyOTPBody(String studyId, String email, String language, String name, String otp,
                         String selectedStudyId) {
        this.studyId = studyId;
        this.email = email;
        this.language = language;
        this.name = name;
        this.otp = otp;
        this.selectedStudyId = selectedStudyId;
    }
}
