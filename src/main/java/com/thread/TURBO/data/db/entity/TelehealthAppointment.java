package com.thread.TURBO.data.db.entity;

/**
 * A telehealth appointment, stored by appointmentId. appointmentDate holds epoch milliseconds as
 * text.
 */
public class TelehealthAppointment {

    public String appointmentId;
    public String startTime;
    public String status;
    public String type;
    public String studyId;
    public String siteId;
    public String visitId;
    public String taskInstanceUUID;
    public String appointmentDate;
    public String visitType;
}
