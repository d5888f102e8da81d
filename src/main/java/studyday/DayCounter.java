package studyday;

import com.thread.TURBO.bridge.body.Participant;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/** The participant's study day: calendar days since the session's start date, 0 before day 0. */
public class DayCounter {

    private final Participant participant = new Participant();

    public int getCurrentDay() {
        long startDate = participant.getStartDate();
        return startDate == 0 ? 0 : Math.max(0, Days.daysBetween(new LocalDate(startDate), LocalDate.now()).getDays());
    }
}
