/*
 * Draws a month as a 7-column GridLayout built in code: row 0 holds weekday initials and each
 * later row one week, with each day cell placed in its weekday's column. The month field holds the
 * shown month; draw moves it to the 1st and rebuilds every cell, and the arrows, reset and
 * setSelectedDate all redraw after changing it. A tap stores the day as the selection, here and in
 * CalendarSelection, before calling a listener. Subclasses can override isActive and call draw.
 */
package com.thread.widget.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thread.TURBO.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import listeners.OnDateSelectionListener;
import listeners.OnInactiveDateSelectionListener;
import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * A month calendar. Days from the study start on are active, and every day while no start date is
 * known (as in the time-travel calendar); earlier days are inactive. A tap reports the day to the
 * matching listener and selects it.
 */
public class CalendarCustomView extends LinearLayout {

    private final TextView monthTitle;
    private final GridLayout grid;
    /**
     * Set to the 1st by every draw; only its year and month matter to the grid.
     */
    protected final Calendar month = Calendar.getInstance();
    private Date selectedDate;
    private OnDateSelectionListener onDateSelection;
    private OnInactiveDateSelectionListener onInactiveDateSelection;

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("<", -1));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", 1));
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        reset();
    }

    private TextView arrow(String text, int months) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Padding is in pixels, not dp.
        view.setPadding(24, 12, 24, 12);
        view.setOnClickListener(v -> {
            // Calendar.add carries into the year, so December plus 1 gives January of the next
            // year.
            month.add(Calendar.MONTH, months);
            draw();
        });
        return view;
    }

    public void setOnDateSelection(OnDateSelectionListener listener) {
        onDateSelection = listener;
    }

    public void setOnInactiveDateSelection(OnInactiveDateSelectionListener listener) {
        onInactiveDateSelection = listener;
    }

    /** Clears the selection and shows the current month. */
    public void reset() {
        selectedDate = null;
        month.setTime(new Date());
        draw();
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
        // The static copy keeps the pick after this view is gone; a null date clears it there as
        // well.
        CalendarSelection.selectedDate = date;
        if (date != null) {
            // Jumps the display to the selected month; a null date keeps the month already shown.
            month.setTime(date);
        }
        draw();
    }

    protected boolean isActive(Calendar day) {
        Date start = PreferenceStore.get(PreferenceKeys.STUDY_START_DATE);
        // Compared with the start date's midnight, so the start day itself is active: a start at
        // 14:00 on the 10th makes the 10th active and the 9th inactive.
        return start == null || !day.before(dayOf(start));
    }

    protected void draw() {
        // Moving to the 1st first makes dayOf(month) the month's first day, which both loops and
        // the row math in dayCell count from.
        month.set(Calendar.DAY_OF_MONTH, 1);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        Calendar day = dayOf(month.getTime());
        // The seven days from the 1st cover each weekday once, and each initial lands in its
        // weekday's column, so the header matches the grid whatever day the month starts on.
        for (int i = 0; i < 7; i++) {
            // EEEEE gives the narrow weekday name, such as M for Monday in English.
            grid.addView(cell(new SimpleDateFormat("EEEEE", Locale.getDefault()).format(day.getTime()), 0, weekdayColumn(day)));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        day = dayOf(month.getTime());
        // The real length of this month in this year, 28 to 31; a February in a leap year gives
        // 29.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // A clone per cell, because the click listener keeps its Calendar while day is changed
            // again on the next pass.
            grid.addView(dayCell((Calendar) day.clone()));
        }
    }

    private int weekdayColumn(Calendar day) {
        // Column from the locale's first weekday: with Monday first (2), a Sunday (1) gives (1 - 2
        // + 7) % 7 = 6, the last column.
        return (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
    }

    private TextView dayCell(Calendar day) {
        // Rows start at 1 under the header: if the 1st sits in column 3, day 1 gives 1 + (0 + 3) /
        // 7 = 1 and day 5 gives 1 + (4 + 3) / 7 = 2.
        int row = 1 + (day.get(Calendar.DAY_OF_MONTH) - 1 + weekdayColumn(dayOf(month.getTime()))) / 7;
        TextView cell = cell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), row, weekdayColumn(day));
        boolean active = isActive(day);
        // Both sides are midnight Calendars from getInstance, so equals matches exactly on the
        // same day.
        boolean selected = selectedDate != null && dayOf(selectedDate).equals(day);
        cell.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.white : active ? R.color.dark_gray : R.color.warm_grey));
        if (selected) {
            cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        cell.setOnClickListener(v -> {
            // Selecting first redraws the grid, replacing this cell before the listener runs;
            // inactive days are selected too and go to the inactive listener, and with no matching
            // listener a tap only selects.
            setSelectedDate(day.getTime());
            if (active && onDateSelection != null) {
                onDateSelection.onDateSelected(day.getTime());
            } else if (!active && onInactiveDateSelection != null) {
                onInactiveDateSelection.onInactiveDateSelected(day.getTime());
            }
        });
        return cell;
    }

    private TextView cell(String text, int row, int column) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        // spec(column, 1f) together with width 0 gives each of the 7 columns an equal share of the
        // width.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        return cell;
    }

    /** Midnight of the given date. */
    protected static Calendar dayOf(Date date) {
        // Uses the default time zone; clearing hour, minute, second and millisecond lets days be
        // compared with equals and before.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
