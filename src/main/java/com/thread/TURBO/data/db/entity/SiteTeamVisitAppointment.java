package com.thread.TURBO.data.db.entity;

/**
 * A visit booked by the site team, stored by appointmentId.
 */
public class SiteTeamVisitAppointment {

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
    public String visitNote;
}
