/*
 * Push-token registration body: every value, the active flag and endpoint included, is a string
 * set once in the constructor and never changed afterwards.
 */
package com.thread.TURBO.model;

/**
 * Registers (or removes) the device's push token for the participant.
 */
public class DeviceDataModel {

    private String participantId;
    private String studyId;
    private String deviceToken;
    private String deviceType;
    private String deviceName;
    private String osVersion;
    private String appVersion;
    /**
     * isActive is text, not a boolean, and is passed through exactly as the caller gives it.
     */
    private String isActive;
    private String endpointArn;

    public DeviceDataModel(String participantId, String studyId, String deviceToken, String deviceType,
                           String deviceName, String osVersion, String appVersion, String isActive,
                           String endpointArn) {
        this.participantId = participantId;
        this.studyId = studyId;
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.isActive = isActive;
        this.endpointArn = endpointArn;
    }
}
