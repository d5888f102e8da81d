package com.thread.TURBO.common;

/**
 * What a telehealth task is started for: an unplanned call, a reschedule, an update of a phone
 * call or home visit, or the location of an in-person visit.
 */
public enum TeleHealthAppointmentType {
    UNPLANNED_APPOINTMENT,
    RESCHEDULE_APPOINTMENT,
    UPDATE_PHONE_CALL,
    UPDATE_HOME_VISIT,
    VIEW_LOCATION_INPERSON
}
