/*
 * Drives the activities list through ParticipantSupport as a signed-in participant would. The test
 * picks yesterday on the calendar and checks that a daily survey left undone that day is shown
 * with a cross. It then checks that tapping the row neither opens a screen nor shows a toast.
 */
package app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.MainActivity;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rows of the activities list, as P-1001 (study day 2) taps them. */
@RunWith(RobolectricTestRunner.class)
public class TaskScheduleAdapterTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Test
    public void aPastDaysMissedTaskIsCrossedOutAndDoesNotOpen() throws Exception {
        // Ends on the home screen after the full new-install sign-in.
        participant.signIn();
        participant.click(R.id.iv_calendar);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ViewGroup calendar = participant.view(R.id.calendarViewContainer).findViewById(R.id.calendarView);
        // When today is the first of the month, yesterday falls in the previous month. The
        // header's first child is tapped to show that month before its days are searched.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick(); // the month before
        }
        GridLayout grid = (GridLayout) calendar.getChildAt(1);
        // The loop starts at child 7, so the first row of seven cells is never compared with the
        // day number.
        for (int i = 7; i < grid.getChildCount(); i++) {
            // The cell's text is matched to yesterday's day of month, for example "14" when today
            // is the 15th.
            if (String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH)).contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        // Lets the list reload for the selected day before its rows are read.
        participant.settle();

        // yesterday's survey was not done: crossed out, and a tap opens nothing
        View daily = participant.taskRow("Daily Symptoms");
        ImageView mark = daily.findViewById(R.id.iv_completion);
        // The image must have been set from the cross drawable resource, not just some image.
        assertEquals(R.drawable.ic_navigation_activity_cross, shadowOf(mark.getDrawable()).getCreatedFromResId());
        daily.performClick();
        participant.settle();
        // The participant is still on the main screen, so no task screen was opened.
        assertTrue(participant.top() instanceof MainActivity);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
