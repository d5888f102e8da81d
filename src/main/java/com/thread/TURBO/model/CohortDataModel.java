package com.thread.TURBO.model;

/**
 * Body that assigns the participant to a cohort.
 */
public class CohortDataModel {

    private String protocolId;
    private String participantId;
    private String cohortId;

    public CohortDataModel(String protocolId, String participantId, String cohortId) {
        this.protocolId = protocolId;
        this.participantId = participantId;
        this.cohortId = cohortId;
    }
}
