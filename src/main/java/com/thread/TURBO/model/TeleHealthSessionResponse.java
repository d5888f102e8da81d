package com.thread.TURBO.model;

/**
 * Details to join a video call. status is e.g. "Cancelled" or "Complete" once the call is over.
 */
public class TeleHealthSessionResponse {

    public String status;
    public String apiKey;
    public String sessionId;
    public String token;
    public String type;
    public String appointmentId;
}
