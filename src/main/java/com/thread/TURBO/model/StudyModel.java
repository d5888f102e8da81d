/*
 * Read-only view of the study definition. Getters expose its names, version id, onboarding and
 * verification settings, feature switches, sites and milestones. Nothing here sets a field, so
 * every value comes from whatever fills the object, and each unfilled switch reads false.
 */
package com.thread.TURBO.model;

import java.util.List;

/**
 * The study definition the app is built for, read from the study resource.
 */
public class StudyModel {

    private String name;
    private String clientName;
    private String dtVersionId;
    private String onBoardType;
    private String verificationMethod;
    private boolean pinPointEnabled;
    private boolean activityAllowed;
    private boolean telehealthIntegration;
    private boolean eSignature;
    private boolean timetravelAllowed;
    private boolean consentEnabled;
    /**
     * Null unless filled, so check it before iterating.
     */
    private List<SitesInfo> sitesInfo;
    /**
     * Null unless filled; each entry carries its own day and timeline flag.
     */
    private List<MileStoneModel> milestonesList;

    /**
     * Id and name of one site, as public fields with no accessors.
     */
    public static class SitesInfo {
        public String id;
        public String name;
    }

    public String getName() {
        return name;
    }

    public String getClientName() {
        return clientName;
    }

    public String getDtVersionId() {
        return dtVersionId;
    }

    public String getOnBoardType() {
        return onBoardType;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    public boolean isPinPointEnabled() {
        return pinPointEnabled;
    }

    public boolean isActivityAllowed() {
        return activityAllowed;
    }

    public boolean isTelehealthIntegration() {
        return telehealthIntegration;
    }

    /**
     * Reads the eSignature field; the getter capitalises its first letter after "is".
     */
    public boolean isESignature() {
        return eSignature;
    }

    public boolean isTimetravelAllowed() {
        return timetravelAllowed;
    }

    public boolean isConsentEnabled() {
        return consentEnabled;
    }

    public List<SitesInfo> getSitesInfo() {
        return sitesInfo;
    }

    public List<MileStoneModel> getMilestonesList() {
        return milestonesList;
    }
}
