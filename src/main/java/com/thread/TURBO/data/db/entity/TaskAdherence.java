/*
 * Plain data holder for one task's adherence: fields that identify the task, study, site,
 * participant and device, plus the scheduled and completed counts. Only taskId and the two counts
 * have getters. The other fields can only be set here, so their values leave this class only
 * through the fields themselves.
 */
package com.thread.TURBO.data.db.entity;

/**
 * Adherence counts of one task, keyed by taskId. Also the element of the server's tasksadherence
 * lists and of AdherenceBody.results, so the field names are the JSON names.
 */
public class TaskAdherence {

    private String taskId;
    private String taskName;
    private String taskType;
    private String deviceId;
    private String participantId;
    private String siteId;
    private String siteName;
    private String studyId;
    private String studyVersionId;
    /**
     * Both counts stay 0 until their setters are called, so an entry built without them reports
     * nothing scheduled and nothing completed.
     */
    private int scheduledCount;
    private int completedCount;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public int getScheduledCount() {
        return scheduledCount;
    }

    public void setScheduledCount(int scheduledCount) {
        this.scheduledCount = scheduledCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }
}
