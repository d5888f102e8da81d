package com.thread.TURBO.bridge;

/**
 * Participant statuses the app acts on, compared by name with the server's status text.
 */
public enum ParticipantStatus {
    ACTIVE,
    WITHDRAWSTUDY
}
