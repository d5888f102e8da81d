/*
 * Checks the activities tab of the home screen for a signed-in participant on study day 2. It
 * covers which task rows show for today and for a day picked in the calendar header, and how a
 * task finished in the app or marked done on the server shows as done. It also covers how
 * server-side status changes and a missing network apply at the next start, reopening a past
 * survey, pull to refresh and the name in the header. The helpers read rows through
 * ParticipantSupport, pick days from the header's month grid and search the requests the test
 * server recorded. startAgain replays a launch so that state set on the server gets synced.
 */
package com.thread.TURBO.ui.fragment.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SurveyTaskActivity;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;
import com.thread.TURBO.utils.DateUtils;
import com.thread.widget.calendar.CalendarCustomView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The activities tab of P-1001 (study day 2 at the stand-in), signed in from the launcher, one
 * test a job.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * A row counts as done when its completion image was created from the check drawable, which
     * Robolectric's drawable shadow records as the source resource.
     */
    private boolean shownDone(String title) {
        ImageView mark = participant.taskRow(title).findViewById(R.id.iv_completion);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_check;
    }

    private CalendarView header() {
        // The calendar header is the first child of its container, looked up afresh on each call
        // rather than kept in a field.
        return (CalendarView) ((ViewGroup) participant.view(R.id.calendarViewContainer)).getChildAt(0);
    }

    /**
     * Opens the month grid and taps the cell whose label is the day of the month. The grid is
     * scanned from its last cell backwards, so when two cells carry the same number the later one
     * is tapped; the idle lets the day's fetch finish.
     */
    private void pickDay(Date day) {
        header().findViewById(R.id.iv_calendar).performClick();
        GridLayout grid = (GridLayout) ((CalendarCustomView) header().findViewById(R.id.calendarView)).getChildAt(1);
        // The pattern d gives the day of the month with no leading zero, for example 5 rather than
        // 05, matching the cell labels.
        String label = new SimpleDateFormat("d").format(day);
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            if (label.contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
                ParticipantSupport.idle();
                return;
            }
        }
        throw new AssertionError("no day " + label);
    }

    /**
     * True when any recorded request has this method and a path containing the part; request
     * bodies are not read.
     */
    private boolean asked(String method, String pathPart) {
        for (RecordedRequest request : participant.server.requests()) {
            if (request.getMethod().equals(method) && request.getPath().contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    /** The app opened again from the launcher, unlocked with the passcode. */
    private void startAgain() throws Exception {
        participant.launch();
        // The passcode is entered only when its view is on the top screen, and the one-second idle
        // afterwards lets the start's sync run.
        if (participant.top().findViewById(org.talberia.backbone.R.id.pincode) != null) {
            participant.enterPasscode(ParticipantSupport.PASSCODE);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void theStudyDaysTasksWithTheWindowsOpenOnIt() throws Exception {
        participant.signIn();
        // Day 2: the daily tasks, the photo, device and visit tasks opening today, and the weekly
        // questionnaire of day 0 still open (days 0-2).
        assertEquals(Arrays.asList("Daily Symptoms", "Weekly Quality of Life", "Skin Photos", "Lesion Photo",
                "Skin Health Measurement", "Lung Function", "Blood Pressure", "Video Visit"), participant.taskTitles());
        assertEquals(participant.app.getString(R.string.rss_activities_today_header_message),
                ((TextView) participant.view(R.id.activity_header_message)).getText().toString());
        assertFalse(asked("PUT", "start/confirm")); // the study has long started
    }

    @Test
    public void anotherDayFromTheCalendarThenBackToToday() throws Exception {
        participant.signIn();
        // Yesterday is study day 1, and picking it makes the app fetch that date's schedule with a
        // startDate query.
        pickDay(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        assertTrue(asked("GET", "startDate="));
        // Day 1, as the server reports it: the weekly questionnaire of day 0 still open (days 0-2).
        assertEquals(Arrays.asList("Daily Symptoms", "Weekly Quality of Life", "Blood Pressure"), participant.taskTitles());

        // Back to today sets the presenter's shared selected date to today. The dates are compared
        // as plain dates so the time of day does not matter, and the photo task then returns to
        // the list.
        header().findViewById(R.id.btn_back_to_today).performClick();
        ParticipantSupport.idle();
        assertEquals(DateUtils.getPlainDateFromDateTime(System.currentTimeMillis()),
                DateUtils.getPlainDateFromDateTime(TaskSchedulePresenter.selectedDate.getTime()));
        assertTrue(participant.taskTitles().contains("Lesion Photo"));
    }

    /** Answers the daily survey opened from its row: no itch, a typed note, no photo. */
    private void finishDailySymptoms() throws Exception {
        // The steps follow the survey's screens in order: the No choice, then a typed note that is
        // recorded, the skipped photo and a last free answer before next ends the survey.
        participant.taskRow("Daily Symptoms").performClick();
        participant.settle();
        ViewGroup choices = (ViewGroup) ((ViewGroup) participant.view(R.id.llChoices)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if ("No".contentEquals(((CompoundButton) choices.getChildAt(i)).getText())) {
                choices.getChildAt(i).performClick();
            }
        }
        participant.click(R.id.next_btn);
        participant.click(R.id.tvTextResp);
        participant.type(R.id.etResponse, "Calm today");
        participant.click(R.id.btnRecordCom);
        participant.click(R.id.skip_tv);
        participant.type(R.id.etAnswer, "Nothing else");
        participant.click(R.id.next_btn);
    }

    @Test
    public void aTaskFinishedInTheAppIsDoneOnTheServerForTheDay() throws Exception {
        participant.signIn();
        assertFalse(shownDone("Daily Symptoms"));
        finishDailySymptoms();
        // The upload runs in the background, so the test waits until the server records day 2 as
        // done. Day 0 stays open, which shows that completion is stored per day.
        ParticipantSupport.waitFor(() -> participant.server.isDone("P-1001", "T-DAILY", 2));

        assertTrue(participant.server.isDone("P-1001", "T-DAILY", 2));
        assertFalse(participant.server.isDone("P-1001", "T-DAILY", 0));
        assertTrue(shownDone("Daily Symptoms"));
        participant.taskRow("Daily Symptoms").performClick(); // done, and not to be repeated: it does not open again
        // settle returning the home screen shows no survey opened. The header's 14 is one of seven
        // required tasks as a whole percent: 100 × 1 / 7 = 14.28, cut down to 14.
        assertTrue(participant.settle() instanceof MainActivity);
        // One of the seven required tasks (the blood pressure is optional) is done.
        assertEquals(14, ((ProgressBar) header().findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void aTaskDoneOnTheServerShowsDoneAfterTheNextSync() throws Exception {
        participant.signIn();
        assertFalse(shownDone("Weekly Quality of Life"));
        // The weekly task is marked done against day 0 yet shows done on day 2, inside its days 0
        // to 2 window; the lesion photo is marked for today.
        participant.server.markDone("P-1001", "T-WEEKLY", 0);
        participant.server.markDone("P-1001", "T-LESION", 2);
        startAgain();
        assertTrue(shownDone("Weekly Quality of Life"));
        assertTrue(shownDone("Lesion Photo"));
        assertFalse(shownDone("Daily Symptoms"));
    }

    @Test
    public void aStatusSetOnTheServerAppliesOnTheNextStart() throws Exception {
        participant.signIn();
        // The study team turns the blood pressure off for this participant.
        participant.server.setParticipantStatus("P-1001", "ActiveWithModifications");
        participant.server.disableTask("P-1001", "T-BPM");
        startAgain();
        // The start reports the disabled task back to the server, and the blood pressure row drops
        // from the list.
        assertTrue(asked("PUT", "tasknnotificationdisable"));
        assertEquals(Arrays.asList("Daily Symptoms", "Weekly Quality of Life", "Skin Photos", "Lesion Photo",
                "Skin Health Measurement", "Lung Function", "Video Visit"), participant.taskTitles());
    }

    @Test
    public void offlineAtTheNextStartTheAppSaysSo() throws Exception {
        participant.signIn(); // the schedules synced: the app keeps the time
        ConnectivityManager connectivity = participant.app.getSystemService(ConnectivityManager.class);
        // Empty capabilities make the network look absent, so the next start shows the
        // connectivity message dialog.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        startAgain();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(participant.app.getString(R.string.internet_connectivity_message), message.getText().toString());
    }

    @Test
    public void pastSurveyOpensWithItsAnswers() throws Exception {
        participant.signIn();
        pickDay(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        TaskSchedule daily = null;
        // Keeps the last schedule with the daily task's id from the presenter's shared list for
        // the picked day, or null if there is none.
        for (TaskSchedule schedule : TaskSchedulePresenter.scheduleList) {
            daily = "T-DAILY".equals(schedule.taskId) ? schedule : daily;
        }
        TasksFragment tab = (TasksFragment) ((FragmentActivity) participant.top()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // With the last argument true, the call leads to the latestresponse fetch and the survey
        // screen, as the checks below show.
        tab.showTaskSchedule(daily, TaskProvider.loadTask(participant.app, daily), true);
        participant.settle();
        assertTrue(asked("GET", "latestresponse"));
        assertTrue(participant.top() instanceof SurveyTaskActivity);
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        participant.signIn();
        // SwipeRefreshLayout keeps its listener in the private mListener field, and reading it by
        // reflection lets the test call onRefresh directly without a swipe gesture. The test
        // depends on that field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = participant.view(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ParticipantSupport.idle();
        // After the reload the spinner is off and the list is filled again.
        assertFalse(swipe.isRefreshing());
        assertTrue(participant.taskTitles().contains("Daily Symptoms"));
    }

    @Test
    public void participantNameShown() throws Exception {
        participant.signIn();
        TextView name = participant.view(R.id.tvName);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The name is checked as a substring, so any text shown around it still passes.
        assertTrue(name.getText().toString(), name.getText().toString().contains("Alex"));
    }
}
