/*
 * Pairs one account's SessionInfo with the identity it belongs to. The e-mail constructor leaves
 * mobile and its country code null, and the mobile constructor leaves email null.
 */
package com.thread.TURBO.accounts.model;

import com.thread.TURBO.bridge.SessionInfo;

/**
 * The session of one account, known by e-mail or by mobile number.
 */
public class AccountSession {

    private String email;
    private String mobileCountryCode;
    private String mobile;
    private SessionInfo sessionInfo;

    public AccountSession(String mobileCountryCode, String mobile, SessionInfo sessionInfo) {
        this.mobileCountryCode = mobileCountryCode;
        this.mobile = mobile;
        this.sessionInfo = sessionInfo;
    }

    public AccountSession(String email, SessionInfo sessionInfo) {
        this.email = email;
        this.sessionInfo = sessionInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
