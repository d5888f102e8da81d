/*
 * Checks the dashboard tab of the home screen for a signed-in participant on study day 2. It
 * covers the day counters and overall progress against a last milestone of day 90, today's
 * activity count, and a milestone list that shows three entries until view all expands it. setUp
 * signs in and switches the bottom navigation to the dashboard before each test, so both tests
 * read views from a tab that is already shown.
 */
package com.thread.TURBO.ui.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard's figures for alex (study day 2 at the stand-in), signed in from the launcher: the
 * study's progress against its milestones (last one day 90, one hidden from the timeline) and how
 * much of today's activities is done, on its tab in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * The home screen returned by signIn; every view lookup in these tests reads from it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = participant.signIn();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_dashboard);
        ParticipantSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void studyProgressAndTodaysActivities() throws Exception {
        // The activities count fills in only after its data arrives, so the test waits for that
        // text before reading any figure.
        ParticipantSupport.waitFor(() -> text(R.id.btnActStatus).length() > 0);
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        assertEquals("2", text(R.id.textValueCompleteddays));
        assertEquals("90", text(R.id.textValuedays));
        // Remaining days are the total less the completed ones: 90 − 2 = 88.
        assertEquals("88", text(R.id.textValueRemaining));
        // The bar's value of 2 is consistent with 2 of 90 days as a whole percent, 2.2 cut down to
        // 2.
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.progressOverall)).getProgress());
        assertEquals(activity.getString(R.string.dashboard_study_day, 2, 90), text(R.id.tvCurrentStatus));

        // None of today's 8 activities is done, so the circle stays at 0 and the no-remaining
        // message stays hidden.
        assertEquals(activity.getString(R.string.dashboard_activities_done, 0, 8), text(R.id.btnActStatus));
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoRemainingAct).getVisibility());
    }

    @Test
    public void milestonesInDayOrderThreeThenAll() {
        LinearLayout milestones = activity.findViewById(R.id.ll_milestone_container);
        // Collapsed, only the first three milestones show, the earliest being day 7. The day-90
        // milestone appears as the fourth child only after view all, and collapse takes the list
        // back to three.
        assertEquals(3, milestones.getChildCount());
        assertEquals(activity.getString(R.string.dashboard_milestone_upcoming, 7), ((TextView) milestones.getChildAt(0)).getText().toString());

        activity.findViewById(R.id.tvViewAll).performClick();
        assertEquals(4, milestones.getChildCount());
        assertEquals(activity.getString(R.string.dashboard_milestone_upcoming, 90), ((TextView) milestones.getChildAt(3)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCollapse).getVisibility());

        activity.findViewById(R.id.tvCollapse).performClick();
        assertEquals(3, milestones.getChildCount());
    }
}
