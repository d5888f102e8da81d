package callbacks;

import java.util.Date;

/** Told when time travel is switched and when it moves to another date. */
public interface TimeTravelListener {
    void setTimeTravelEnabled(boolean enabled);

    void onDateChanged(Date date, boolean fromCalendar);
}
