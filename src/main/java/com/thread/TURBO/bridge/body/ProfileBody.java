/*
 * Sends edited personal details as the shared ParticipantMeta model, together with the study
 * version they apply to. Both are set through setters and stay null otherwise.
 */
package com.thread.TURBO.bridge.body;

import com.thread.TURBO.model.ParticipantMeta;

/**
 * Updates the participant's personal details.
 */
public class ProfileBody {

    private ParticipantMeta participantMeta;
    private String studyVersionId;

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }
}
