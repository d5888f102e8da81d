package com.thread.TURBO.bridge.body;

/**
 * Books (or reschedules) a visit slot.
 */
public class ConfirmAppointmentRequestBody {
}
