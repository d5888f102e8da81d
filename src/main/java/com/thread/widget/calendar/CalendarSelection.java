package com.thread.widget.calendar;

import java.util.Date;

/** The day last selected in the activities calendar; null until one is (read as today). */
public final class CalendarSelection {
    public static Date selectedDate;

    private CalendarSelection() {
    }
}
