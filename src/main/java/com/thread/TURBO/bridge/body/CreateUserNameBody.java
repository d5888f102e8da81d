package com.thread.TURBO.bridge.body;

/**
 * Checks that a user name is free in the study; with the e-mail (and the password chosen with it)
 * the user name is created.
 */
public class CreateUserNameBody {

    private String studyId;
    private String userName;
    private String email;
    private String password;

    public CreateUserNameBody(String studyId, String userName, String email, String password) {
        this.studyId = studyId;
        this.userName = userName;
        this.email = email;
        this.password = password;
    }
}
