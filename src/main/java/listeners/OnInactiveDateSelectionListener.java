package listeners;

import java.util.Date;

/** Told when a date outside the selectable range of the calendar is tapped. */
public interface OnInactiveDateSelectionListener {
    void onInactiveDateSelected(Date date);
}
