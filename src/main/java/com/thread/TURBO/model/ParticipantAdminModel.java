/*
 * Write-only sign-in body: setters fill the credentials and the portal flag, and no getters exist.
 */
package com.thread.TURBO.model;

/**
 * Body of the IRB admin sign-in.
 */
public class ParticipantAdminModel {

    private String username;
    private String password;
    /**
     * Stays false until setWebPortalLogIn is called.
     */
    private boolean webPortalLogIn;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setWebPortalLogIn(boolean webPortalLogIn) {
        this.webPortalLogIn = webPortalLogIn;
    }
}
