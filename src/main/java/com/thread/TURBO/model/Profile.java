/*
 * Holds the participant's profile: account ids, country, language, study start and SMS choices,
 * with personal details nested in a ParticipantMeta. Most fields are read through getters only.
 * Just the two SMS flags and the meta object have setters, and the mobile and verification fields
 * are public.
 */
package com.thread.TURBO.model;

/**
 * The participant's profile. startDate is epoch milliseconds, 0 before day 0; verificationMethod is
 * "phone" or "email".
 */
public class Profile {

    private String participantId;
    private String email;
    private String cognitoUsername;
    private String userDefinedParticipantId;
    private String country;
    private String languageId;
    private long startDate;
    private boolean optInSMS;
    /**
     * Has a setter but no getter, so nothing here reads it back.
     */
    private boolean verificationPhoneOptInSms;
    private ParticipantMeta participantMeta;
    public String mobile;
    public String mobileCountryCode;
    public String mobileIso3;
    public String verificationMethod;

    /**
     * Returns participantId under the name getPid; there is no getter called getParticipantId.
     */
    public String getPid() {
        return participantId;
    }

    public String getEmail() {
        return email;
    }

    public String getCognitoUsername() {
        return cognitoUsername;
    }

    public String getUserDefinedParticipantId() {
        return userDefinedParticipantId;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguageId() {
        return languageId;
    }

    /**
     * A result of 0 means day 0 has not come yet, so test for it before turning the value into a
     * date.
     */
    public long getStartDate() {
        return startDate;
    }

    public boolean isOptInSMS() {
        return optInSMS;
    }

    public void setOptInSMS(boolean optInSMS) {
        this.optInSMS = optInSMS;
    }

    public void setVerificationPhoneOptInSms(boolean verificationPhoneOptInSms) {
        this.verificationPhoneOptInSms = verificationPhoneOptInSms;
    }

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }
}
