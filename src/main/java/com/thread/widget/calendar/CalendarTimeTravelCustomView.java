package com.thread.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/** The time-travel calendar: the same month view, opened on today's month. */
public class CalendarTimeTravelCustomView extends CalendarCustomView {

    public CalendarTimeTravelCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        reset();
    }

    /** Shows today's month; animate is accepted for the caller's sake (the switch is immediate). */
    public void scrollToToday(boolean animate) {
        month.setTime(new Date());
        draw();
    }
}
