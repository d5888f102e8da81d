package com.thread.TURBO.model;

/**
 * A consent the participant has signed.
 */
public class ConsentDocResponseModel {

    public String consentId;
    public String firstName;
    public String lastName;
}
