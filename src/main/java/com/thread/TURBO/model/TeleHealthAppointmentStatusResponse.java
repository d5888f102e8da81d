package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * Current state of the participant's visit. visitTime is epoch milliseconds; configFor is "site"
 * for visits booked by the site team. Travels inside a TeleHealthTask, so it is Serializable.
 */
public class TeleHealthAppointmentStatusResponse implements Serializable {

    public String appointmentId;
    public int status;
    public Long visitTime;
    public String visitId;
    public String visitType;
    public String visitNote;
    public String configFor;
}
