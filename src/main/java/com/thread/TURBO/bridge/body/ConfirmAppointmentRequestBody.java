package com.thread.TURBO.bridge.body;

/**
 * Books (or reschedules) a visit slot. startTime is epoch milliseconds.
 */
public class ConfirmAppointmentRequestBody {

    public String startTime;
    public String visitId;
    public String visitType;
    public String taskId;
    public String taskInstanceUUID;
}
