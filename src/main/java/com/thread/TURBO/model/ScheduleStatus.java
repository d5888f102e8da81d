package com.thread.TURBO.model;

/**
 * State of schedule generation, e.g. "INPROGRESS" or "SUCCEEDED".
 */
public class ScheduleStatus {

    public String status;
}
