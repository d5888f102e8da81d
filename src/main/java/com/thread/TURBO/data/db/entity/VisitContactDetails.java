package com.thread.TURBO.data.db.entity;

/**
 * Address and phone number given for one appointment.
 */
public class VisitContactDetails {

    public int id;
    public String appointmentId;
    public String address;
    public String phoneNumber;
}
