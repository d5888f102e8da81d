/*
 * Reads the reply that lists an account's studies: a success flag and each study's id. No setter
 * fills these fields, so they come from deserialization only.
 */
package com.thread.TURBO.bridge.body;

import java.util.List;

/**
 * The studies an account belongs to.
 */
public class StudyListBody {

    private boolean success;
    private List<Study> studies;

    public boolean getSuccess() {
        return success;
    }

    public List<Study> getStudies() {
        return studies;
    }

    public static class Study {
        private String studyId;

        public String getStudyId() {
            return studyId;
        }
    }
}
