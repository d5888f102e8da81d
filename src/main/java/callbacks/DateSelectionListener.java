package callbacks;

import java.util.Date;

/** Told when the calendar is shown and when a date is selected in it. */
public interface DateSelectionListener extends TimeTravelListener {
    void onCalendarShown(boolean isOpen);

    void onDateSelected(Date date, boolean fromCalendar);

    @Override
    default void setTimeTravelEnabled(boolean enabled) {
        onCalendarShown(enabled);
    }

    @Override
    default void onDateChanged(Date date, boolean fromCalendar) {
        onDateSelected(date, fromCalendar);
    }
}
