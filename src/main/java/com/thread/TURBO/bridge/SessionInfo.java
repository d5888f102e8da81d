package com.thread.TURBO.bridge;

/**
 * The session the server returns on sign-in, sign-up and token renewal. startDate is epoch
 * milliseconds, 0 before day 0. countryCode, phoneNumber and isLagacyUser are filled in by the app
 * after a phone sign-in.
 */
public class SessionInfo {

    private String accessToken;
    private String refreshToken;
    private long renewTokenSchedule;
    private long startDate;
    private String userName;
    private String studyVersionId;
    private boolean isLagacyUser;
    private String countryCode;
    private String phoneNumber;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** When the access token is due for renewal, epoch milliseconds; 0 when the server gave none. */
    public long getRenewTokenSchedule() {
        return renewTokenSchedule;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public boolean isLagacyUser() {
        return isLagacyUser;
    }

    public void setLagacyUser(boolean lagacyUser) {
        isLagacyUser = lagacyUser;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
