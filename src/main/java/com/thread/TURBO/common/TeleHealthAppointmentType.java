package com.thread.TURBO.common;

public enum TeleHealthAppointmentType {
    UNPLANNED_APPOINTMENT,
    RESCHEDULE_APPOINTMENT,
    UPDATE_PHONE_CALL,
    UPDATE_HOME_VISIT,
    VIEW_LOCATION_INPERSON
}
