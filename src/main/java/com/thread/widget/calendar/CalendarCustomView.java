package com.thread.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;

import listeners.OnDateSelectionListener;
import listeners.OnInactiveDateSelectionListener;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * The activities month calendar. A tapped day before the study's start date is inactive; any other
 * day becomes the {@link CalendarSelection} and is reported as selected.
 */
public class CalendarCustomView extends CalendarView {

    private OnDateSelectionListener dateSelection;
    private OnInactiveDateSelectionListener inactiveDateSelection;

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener((view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            onDayTapped(picked.getTime());
        });
    }

    public void setOnDateSelection(OnDateSelectionListener listener) {
        dateSelection = listener;
    }

    public void setOnInactiveDateSelection(OnInactiveDateSelectionListener listener) {
        inactiveDateSelection = listener;
    }

    public void setSelectedDate(Date date) {
        CalendarSelection.selectedDate = date;
        setDate(date.getTime(), false, true);
    }

    /** Shows today again, leaving the selection as it is. */
    public void reset() {
        setDate(System.currentTimeMillis(), false, true);
    }

    void onDayTapped(Date date) {
        Date studyStart = PreferenceStore.get(PreferenceKeys.STUDY_START_DATE);
        if (studyStart != null && date.before(studyStart)) {
            if (inactiveDateSelection != null) {
                inactiveDateSelection.onInactiveDateSelected(date);
            }
        } else {
            CalendarSelection.selectedDate = date;
            if (dateSelection != null) {
                dateSelection.onDateSelected(date);
            }
        }
    }
}
