/*
 * Pairs the current and the new password for a change request; both are set once in the
 * constructor.
 */
package com.thread.TURBO.bridge.body;

/**
 * Changes the participant's password.
 */
public class PasswordBody {

    private String oldPassword;
    private String newPassword;

    public PasswordBody(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
