package com.thread.TURBO.bridge;

public enum ParticipantStatus {
    ACTIVE,
    WITHDRAWSTUDY
}
