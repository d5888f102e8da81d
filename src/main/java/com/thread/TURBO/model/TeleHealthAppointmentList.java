package com.thread.TURBO.model;

import java.util.List;

/**
 * The participant's appointments at a site. appointmentDate is epoch milliseconds as text;
 * configFor is "site" for visits booked by the site team.
 */
public class TeleHealthAppointmentList {

    public List<AppointmentData> appointmentList;

    public static class AppointmentData {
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
        public String configFor;
    }
}
