package com.thread.TURBO.bridge.body;

/**
 * Registers the app's push settings for the study's region.
 */
public class StudyPushMetaData {

    private String deviceType;
    private String region;
    private String appType;

    public StudyPushMetaData(String deviceType, String region, String appType) {
        this.deviceType = deviceType;
        this.region = region;
        this.appType = appType;
    }
}
