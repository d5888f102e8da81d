package com.thread.TURBO.model;

/**
 * The participant's status as the server reports it, e.g. "ACTIVE" or "WITHDRAWSTUDY".
 */
public class ParticipantStatus {

    private String status;

    public String getStatus() {
        return status;
    }
}
