package com.thread.TURBO.model;

/**
 * Whether a newer study version is available, and its id.
 */
public class StudyVersionDetail {

    private boolean newVersionAvailable;
    private String newVersionId;

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public String getNewVersionId() {
        return newVersionId;
    }
}
