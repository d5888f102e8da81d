package com.thread.TURBO.bridge.body;

/**
 * Reply to a visit booking.
 */
public class ConfirmAppointmentResponseBody {
}
