package com.thread.widget.calendar;

import java.util.Date;

/** The date last picked on a calendar widget (null before any pick). */
public class CalendarSelection {

    public static Date selectedDate;
}
