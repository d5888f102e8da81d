package com.thread.TURBO.model;

/**
 * A message from the study's web socket, e.g. actionType "addActivity".
 */
public class WebSocketMessage {

    private String participantId;
    private String actionType;

    public String getParticipantId() {
        return participantId;
    }

    public String getActionType() {
        return actionType;
    }
}
