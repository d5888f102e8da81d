package com.thread.TURBO.bridge.body;

/**
 * Asks for a new access token with the refresh token.
 */
public class RefreshTokenBody {

    private String participantId;
    private String deviceId;
    private String refreshToken;

    public RefreshTokenBody(String participantId, String deviceId, String refreshToken) {
        this.participantId = participantId;
        this.deviceId = deviceId;
        this.refreshToken = refreshToken;
    }
}
