package com.thread.TURBO.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.receiver.AlertReceiver;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.receiver.TaskNotificationReceiver;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.SurveyTaskActivity;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the app does in the background, as it runs it for P-1001 (study day 2): reminders on the
 * alarms it sets, uploads through the WorkManager it sets up, the on-demand socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    private List<ScheduledAlarm> alarms() {
        // Every alarm the app has set and not cancelled, whatever receiver it targets.
        return shadowOf(participant.app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarm times set for this receiver, in order. */
    private List<Long> times(Class<?> receiver) {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // An alarm counts when the component class of the intent its PendingIntent wraps is
            // exactly this receiver's class name.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        // Natural order, so the result compares equal to an expected list however the app
        // scheduled its alarms.
        times.sort(null);
        return times;
    }

    /** The alarm set for this time goes off: the notification it posts. */
    private Notification fire(long time) throws Exception {
        for (ScheduledAlarm alarm : alarms()) {
            if (alarm.getTriggerAtMs() == time) {
                // Sending delivers the broadcast; idle then lets the receiver finish posting
                // before the notification is looked up.
                alarm.operation.send();
                ParticipantSupport.idle();
                // -1 is the fallback when the intent carries no notification id.
                int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlertReceiver.KEY_NOTIFICATION_ID, -1);
                return shadowOf(participant.app.getSystemService(NotificationManager.class)).getNotification(id);
            }
        }
        throw new AssertionError("no alarm at " + new DateTime(time));
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The study day's time (the seed's reminders: the daily survey at 9, the weekly one at 18, the moisturiser at 20). */
    private static long at(int day, int hour) {
        // Day 0 is the study start, two days ago, so today is day 2; for example at(3, 20) is
        // tomorrow at 20:00, and the start of day is taken in the default time zone.
        return LocalDate.now().minusDays(2).plusDays(day).toDateTimeAtStartOfDay().plusHours(hour).getMillis();
    }

    /** Reminders of the coming week, those whose time has not passed. */
    private static List<Long> upcoming(int hour, int fromDay, int everyDays) {
        List<Long> times = new ArrayList<>();
        // Days fromDay through 9 in steps of everyDays; for example upcoming(20, 0, 3) walks days
        // 0, 3, 6 and 9.
        for (int day = fromDay; day <= 9; day += everyDays) {
            // Depends on the wall clock: day 0 at 20:00 is already past and dropped, and day 2's
            // 9:00 survey is kept only when the test runs before 9.
            if (at(day, hour) > System.currentTimeMillis()) {
                times.add(at(day, hour));
            }
        }
        return times;
    }

    @Test
    public void eachReminderRingsOnItsOwnDayAndIsPostedWhenItGoesOff() throws Exception {
        participant.signIn();
        // The daily survey from day 0 plus the single weekly one on day 7 at 18:00, sorted to line
        // up with times().
        List<Long> tasks = upcoming(9, 0, 1);
        tasks.add(at(7, 18));
        tasks.sort(null);
        assertEquals(tasks, times(TaskNotificationReceiver.class));
        // The moisturiser reminder comes every third day.
        assertEquals(upcoming(20, 0, 3), times(NormalNotificationReceiver.class));

        assertEquals("Your weekly questionnaire is ready", text(fire(at(7, 18))));
        Notification moisturiser = fire(at(3, 20));
        assertEquals("Remember to apply your moisturiser", text(moisturiser));
        // The channel is read back from the notification, so this checks the channel it was
        // actually posted on.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, participant.app.getSystemService(NotificationManager.class)
                .getNotificationChannel(moisturiser.getChannelId()).getImportance());
    }

    @Test
    public void aTappedReminderOpensItsTaskOnTheActivitiesTab() throws Exception {
        participant.signIn();
        // a reminder of no task opens the app on the activities tab and nothing more
        participant.start(shadowOf(fire(at(3, 20)).contentIntent).getSavedIntent());
        assertTrue(participant.top() instanceof MainActivity);

        // The earliest task alarm; the text assert confirms it is the daily survey.
        Notification daily = fire(times(TaskNotificationReceiver.class).get(0));
        assertEquals("Time for your daily symptom survey", text(daily));
        participant.start(shadowOf(daily.contentIntent).getSavedIntent());
        assertTrue(participant.top() instanceof SurveyTaskActivity);
        // The screen just under the survey is the MainActivity the tap opened first.
        MainActivity main = (MainActivity) participant.screens.get(participant.screens.size() - 2);
        TasksFragment tab = (TasksFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The activities tab records which schedule it opened.
        assertEquals("T-DAILY", tab.currentSchedule.taskId);
    }

    @Test
    public void signingOutLeavesNoAlarm() throws Exception {
        participant.signIn();
        // More than one alarm shows that signing in set reminders, so the empty check at the end
        // means something.
        assertTrue(alarms().size() > 1);
        participant.click(R.id.action_profile);
        participant.click(R.id.sign_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        participant.settle();
        assertTrue(participant.top() instanceof OnboardingActivity);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void theAlarmsAreSetAgainWhenTheAppStartsAfterARestart() throws Exception {
        participant.signIn();
        List<Long> reminders = times(TaskNotificationReceiver.class);
        // the phone restarts: the system has dropped the alarms
        for (ScheduledAlarm alarm : new ArrayList<>(alarms())) {
            participant.app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        participant.launch();
        assertTrue(participant.top() instanceof MainActivity);
        // The same trigger times as before the alarms were dropped, set again by the relaunch
        // alone.
        assertEquals(reminders, times(TaskNotificationReceiver.class));
    }

    private View step() {
        // The current survey step is the first child of the step content container.
        return ((ViewGroup) participant.top().findViewById(org.talberia.backbone.R.id.rsb_content_container)).getChildAt(0);
    }

    private void tap(int id) throws Exception {
        step().findViewById(id).performClick();
        // Settling after each tap lets the next step show before it is read.
        participant.settle();
    }

    private boolean received(String method, String path) {
        // Paths are matched by substring, so query strings and ids around the given part do not
        // matter.
        return participant.server.requests().stream().anyMatch(r -> method.equals(r.getMethod()) && r.getPath().contains(path));
    }

    @Test
    public void aFinishedSurveyIsMarkedDoneAndUploadedByTheAppsWorkManager() throws Exception {
        participant.signIn();
        participant.taskRow("Daily Symptoms").performClick();
        participant.settle();
        // The choices' first child is the radio group; only the button reading "No" is clicked.
        RadioGroup answers = (RadioGroup) ((LinearLayout) step().findViewById(R.id.llChoices)).getChildAt(0);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if ("No".contentEquals(((CompoundButton) answers.getChildAt(i)).getText())) {
                answers.getChildAt(i).performClick();
            }
        }
        tap(R.id.next_btn);
        // Steps through the text response, records it, skips the following step and answers the
        // last question before finishing.
        tap(R.id.tvTextResp);
        ((EditText) step().findViewById(R.id.etResponse)).setText("Calm");
        tap(R.id.btnRecordCom);
        tap(R.id.skip_tv);
        ((EditText) step().findViewById(R.id.etAnswer)).setText("All good");
        tap(R.id.next_btn);
        assertTrue(participant.top() instanceof MainActivity);
        // done, and not opened again (it is not repeatable)
        ImageView done = participant.taskRow("Daily Symptoms").findViewById(R.id.iv_completion);
        // The row's completion icon must be the check drawable.
        assertEquals(R.drawable.ic_check, shadowOf(done.getDrawable()).getCreatedFromResId());
        participant.taskRow("Daily Symptoms").performClick();
        participant.settle();
        assertTrue(participant.top() instanceof MainActivity);

        ParticipantSupport.waitFor(this::uploaded);
        // Fails the test if the uploads have still not run once waiting ends.
        assertTrue(uploaded());
        assertTrue(received("POST", "/taskschedules"));
        assertTrue(received("POST", "/activities"));
    }

    /** Both uploads the app queues (completed schedules, task results) have run. */
    private boolean uploaded() {
        try {
            // get() blocks until WorkManager has produced the list.
            List<WorkInfo> work = WorkManager.getInstance(participant.app).getWorkInfosForUniqueWork("sync_all").get();
            // Exactly two works, both SUCCEEDED; one that is still enqueued, running or failed
            // keeps this false.
            return work.size() == 2 && work.stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED);
        } catch (Exception e) {
            // Checked exceptions from the future are turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private long scheduleFetches() {
        // How many requests so far have fetched the notification schedules.
        return participant.server.requests().stream().filter(r -> r.getPath().contains("schedules/notifications")).count();
    }

    @Test
    public void anOnDemandActivityReloadsTheActivitiesWhenTheyAreShownAgain() throws Exception {
        participant.signIn();
        // The socket is only pushed to after the app has opened it.
        ParticipantSupport.waitFor(() -> received("GET", "/websocket"));
        long fetches = scheduleFetches();
        participant.click(R.id.action_dashboard);
        participant.click(R.id.action_activities);
        // Without an on-demand activity, showing the tab again fetches nothing new.
        assertEquals(fetches, scheduleFetches());

        // pushed again until the server has taken the socket in
        ParticipantSupport.waitFor(() -> {
            // The push is repeated on each poll until the app reports an on-demand activity
            // active.
            participant.server.pushOnDemandActivity("P-1001");
            return com.thread.TURBO.MainApp.onDemandActive;
        });
        participant.click(R.id.action_dashboard);
        participant.click(R.id.action_activities);
        // Showing the tab again after the push makes at least one more schedules fetch.
        assertTrue(scheduleFetches() > fetches);
    }
}
