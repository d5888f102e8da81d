package com.thread.TURBO.bridge.body;

/**
 * Checks that a user name is free in the study.
 */
public class CreateUserNameBody {

    private String studyId;
    private String userName;
    private String email;

    public CreateUserNameBody(String studyId, String userName, String email) {
        this.studyId = studyId;
        this.userName = userName;
        this.email = email;
    }
}
