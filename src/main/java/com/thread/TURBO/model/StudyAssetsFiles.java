package com.thread.TURBO.model;

/**
 * The signed URL of the study's asset archive.
 */
public class StudyAssetsFiles {

    private String signedURL;

    public String getSignedURL() {
        return signedURL;
    }
}
