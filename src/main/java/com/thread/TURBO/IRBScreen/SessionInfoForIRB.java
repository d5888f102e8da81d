/*
 * Holds the IRB admin sign-in's reply; the sign-in screen keeps only its id token.
 */
package com.thread.TURBO.IRBScreen;

/**
 * Reply of the IRB admin sign-in.
 */
public class SessionInfoForIRB {

    private String accessToken;
    private String idToken;
    private String userName;
    private boolean success;

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSuccess() {
        return success;
    }
}
