package com.thread.TURBO.model;

/**
 * The participant's personal details inside the profile. birthDate is yyyy-MM-dd.
 */
public class ParticipantMeta {

    public String firstName;
    public String lastName;
    public String gender;
    public String genderIdentifier;
    public String birthDate;
    public Boolean optInSMS;
    public String countryCode;
    public String smsCountryIsoName;
    public String phoneNumber;
    public String regCustomField1;
    public String regCustomField2;
    public String regCustomField3;
}
