package com.thread.TURBO.bridge.body;

import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;

/**
 * Reply to a visit booking: the booked appointment.
 */
public class ConfirmAppointmentResponseBody {

    public String message;
    public String appointmentId;
    public TeleHealthAppointmentStatusResponse appointment;
}
