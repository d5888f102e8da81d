package listeners;

import java.util.Date;

/** Told when a date of the calendar is selected. */
public interface OnDateSelectionListener {
    void onDateSelected(Date date);
}
