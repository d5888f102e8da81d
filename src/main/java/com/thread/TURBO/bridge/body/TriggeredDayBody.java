/*
 * Request body that says whether the participant's start day is confirmed, together with the
 * study, participant and device it belongs to.
 */
package com.thread.TURBO.bridge.body;

/**
 * Confirms the participant's study start (day 0).
 */
public class TriggeredDayBody {

    private boolean confirmed;
    private String studyId;
    private String participantId;
    private String deviceId;

    public TriggeredDayBody(boolean confirmed, String studyId, String participantId, String deviceId) {
        this.confirmed = confirmed;
        this.studyId = studyId;
        this.participantId = participantId;
        this.deviceId = deviceId;
    }
}
