/*
 * Identifies one e-sign order for a status poll by document, order task, study and signer type. No
 * setter or constructor sets these fields, so they are filled reflectively, as a JSON mapper does.
 */
package com.thread.TURBO.bridge.body;

/**
 * What identifies an e-sign order whose status is polled.
 */
public class ESignAuthBody {

    private String type;
    private String docId;
    private String userType;
    private String orderTaskId;
    private String studyId;

    public String getType() {
        return type;
    }

    public String getDocId() {
        return docId;
    }

    public String getUserType() {
        return userType;
    }

    public String getOrderTaskId() {
        return orderTaskId;
    }

    public String getStudyId() {
        return studyId;
    }
}
