/*
 * Signs P-1001 in through the rule, then checks one duty of MainActivity per test. These are the
 * tabs, the notification drawer, an expired session, time travel with its reminder alarms, the
 * licence download and a document push. Helpers read the fragment in frame_container, the toolbar
 * title and the alarms aimed at NormalNotificationReceiver. Robolectric draws no frames, so views
 * are laid out and animations stepped by hand wherever the test reads them.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.adapter.item_views.CalendarView;
import com.thread.TURBO.receiver.NormalNotificationReceiver;
import com.thread.TURBO.ui.fragment.dashboard.DashboardFragment;
import com.thread.TURBO.ui.fragment.tasks.TasksFragment;
import com.thread.TURBO.utils.Util;
import com.thread.widget.calendar.CalendarTimeTravelCustomView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/** The home screen after P-1001 signed in (study day 2): one test a job of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * The fragment that currently fills frame_container of the MainActivity on top; the cast fails
     * if another activity is on top.
     */
    private Fragment shown() {
        return ((MainActivity) participant.top()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String title() {
        return ((TextView) participant.view(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Robolectric does not lay views out by itself, so a RecyclerView has no child rows until it
     * is measured and laid out. At 1000 by 6000 pixels it has room for both notification rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 6000);
    }

    @Test
    public void tabsShowTheirScreens() throws Exception {
        participant.signIn();
        assertTrue(shown() instanceof TasksFragment);
        participant.click(R.id.action_dashboard);
        assertTrue(shown() instanceof DashboardFragment);
        assertEquals(participant.app.getString(R.string.dashboard), title());
        participant.click(R.id.action_activities);
        assertTrue(shown() instanceof TasksFragment);
        assertEquals(participant.app.getString(R.string.activities), title());
    }

    @Test
    public void bellOpensTheSeededNotifications() throws Exception {
        participant.signIn();
        // The bell's badge shows 2 before the drawer opens and is empty once it is open.
        assertEquals("2", ((TextView) participant.view(R.id.text_count_notification)).getText().toString());
        participant.click(R.id.viewSlide);
        DrawerLayout drawer = participant.view(R.id.drawer_layout);
        // Each pass idles the looper for 50 ms and calls computeScroll to move the slide on; after
        // 20 passes, about one second, the assertion below fails instead of looping forever.
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.END); i++) {
            // No frames are drawn here: the drawer's slide is stepped by hand.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals("", ((TextView) participant.view(R.id.text_count_notification)).getText().toString());
        RecyclerView list = participant.view(R.id.rvNotificationList);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.text_notification_title)).getText().toString());
        assertEquals("Reminder", ((TextView) list.getChildAt(1).findViewById(R.id.text_notification_title)).getText().toString());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        participant.signIn();
        MainActivity main = (MainActivity) participant.top();
        // Ends the server's sessions, so the next checked request is answered 401 as the comment
        // below says.
        participant.server.endSessions();
        // the next request the app checks (a profile change: the gender chosen) is answered 401
        participant.click(R.id.action_profile);
        participant.click(R.id.gender);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        participant.settle();
        Dialog dialog = null;
        // Several dialogs may have been shown, so each one is checked. The dialog kept is the last
        // one still showing with the session-timeout text; if none matches it stays null and the
        // cast below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && message != null && participant.app.getString(R.string.rss_network_error_session_timeout)
                    .contentEquals(message.getText())) {
                dialog = shown;
            }
        }

        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        participant.settle();
        // Confirming the dialog finishes this MainActivity, goes back to the country and language
        // screen and clears SIGNED_IN.
        assertTrue(main.isFinishing());
        assertTrue(participant.top() instanceof CountryAndLanguageSelectionActivity);
        assertFalse(PreferenceStore.get(PreferenceKeys.SIGNED_IN));
    }

    /**
     * Keeps only the trigger times of scheduled alarms whose saved intent targets
     * NormalNotificationReceiver, leaving out any other alarms the app sets.
     */
    private List<Long> customAlarms() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(participant.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (NormalNotificationReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        return times;
    }

    /** Three fingers on the screen (the study allows time travel) open the date and time picker. */
    private void openTimeTravel() {
        // A single event with three pointers, where the third (index 2) goes down, is enough to
        // count as three fingers. Its down and event times both use uptime, as MotionEvent
        // expects.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = 500;
        }
        // The arguments after the pointer count are metaState 0, buttonState 0, x and y precision
        // 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
        participant.view(R.id.drawer_layout).dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(View.VISIBLE, participant.view(R.id.layout_timetravel_calender).getVisibility());
    }

    @Test
    public void timeTravelShowsThatDatesTasksKeepsTheRemindersInStepAndResetsToToday() throws Exception {
        participant.signIn();
        assertTrue(participant.taskTitles().contains("Lesion Photo"));
        // Tomorrow at 20:00 local time in epoch milliseconds, the exact trigger the reminder alarm
        // must have.
        long moisturiser = new org.joda.time.LocalDate().plusDays(1).toDateTimeAtStartOfDay().plusHours(20).getMillis();
        assertTrue(customAlarms().contains(moisturiser)); // day 3's reminder, tomorrow at 20:00
        openTimeTravel();
        // Resetting with no day picked must still show today's date as "MMM dd".
        participant.click(R.id.btn_reset_today); // before any day is picked
        assertEquals(new SimpleDateFormat("MMM dd").format(new Date()), CalendarView.dateText.getText().toString());
        openTimeTravel();

        // tomorrow, at 7 PM
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CalendarTimeTravelCustomView calendar = participant.view(R.id.layout_timetravel_calender).findViewById(R.id.calendarView);
        // When tomorrow is the first of the month it is not in the shown month, so the header's
        // third child moves on to the next month first.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick(); // the next month
        }
        GridLayout grid = (GridLayout) calendar.getChildAt(1);
        // Children before index 7 are skipped. Every cell whose text equals tomorrow's day number
        // is clicked.
        for (int i = 7; i < grid.getChildCount(); i++) {
            if (String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)).contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        // An hour of 19 must be refused with the invalid-time dialog, and the picker stays open
        // once that dialog is dismissed.
        participant.type(R.id.txt_time_hrs, "19"); // not on a 12-hour clock: refused
        participant.type(R.id.txt_time_min, "00");
        participant.click(R.id.btn_confirm);
        assertEquals(participant.app.getString(R.string.invalid_time),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, participant.view(R.id.layout_timetravel_calender).getVisibility());

        participant.type(R.id.txt_time_hrs, "7");
        // The AM toggle is clicked only when it is showing, so the picked time ends as 7 PM.
        if (participant.view(R.id.timeZoneviewam).getVisibility() == View.VISIBLE) {
            participant.click(R.id.timeZoneviewam); // AM becomes PM
        }
        // before and after bracket the confirm click. Travelling to 7 PM puts the 8 PM reminder
        // one hour ahead of the picked clock, so it must fire between before plus one hour and
        // after plus one hour.
        long before = System.currentTimeMillis();
        participant.click(R.id.btn_confirm);
        long after = System.currentTimeMillis();

        assertEquals(View.VISIBLE, participant.view(R.id.frame_container).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()),
                new SimpleDateFormat("yyyy-MM-dd").format(PreferenceStore.get(PreferenceKeys.TIME_TRAVEL_DATE)));
        List<String> titles = participant.taskTitles();
        // On the travelled-to day the daily survey is listed and the weekly one is not.
        assertTrue(titles.toString(), titles.contains("Daily Symptoms") && !titles.contains("Weekly Quality of Life"));
        // the moisturiser reminder, at 8 PM on the day travelled to, now rings an hour from now
        List<Long> reminders = customAlarms();
        // The old trigger at tomorrow 20:00 must be gone, which shows the reminder was moved
        // rather than added.
        assertFalse(reminders + " " + moisturiser, reminders.contains(moisturiser));
        assertTrue(reminders.toString(), reminders.stream().anyMatch(
                t -> t >= before + TimeUnit.HOURS.toMillis(1) && t <= after + TimeUnit.HOURS.toMillis(1)));

        // "Reset to today": today's rows under today's header, the reminder back at tomorrow 20:00
        // (to the minute, as the clock the picker shows)
        openTimeTravel();
        participant.click(R.id.btn_reset_today);
        // The notification list still holds 2 items after the reset, so the inbox was not loaded
        // twice.
        assertEquals(2, ((RecyclerView) participant.view(R.id.rvNotificationList)).getAdapter().getItemCount()); // the inbox once
        titles = participant.taskTitles();
        assertTrue(titles.toString(), titles.contains("Weekly Quality of Life") && titles.contains("Lesion Photo"));
        // The tab's date header must show today in the app's own "activity" date format.
        assertEquals(Util.localizationDate(new Date(), "activity"), ((TextView) participant.view(R.id.tvDate)).getText().toString());
        participant.click(R.id.btn_back_to_today); // the tab's own way back lists the same rows
        assertEquals(titles, participant.taskTitles());
        // The reminder need only fall inside the minute from tomorrow 20:00, since the reset keeps
        // the clock to the minute as the picker shows it.
        assertTrue(customAlarms().toString(), customAlarms().stream().anyMatch(t -> t >= moisturiser && t < moisturiser + 60_000));
    }

    @Test
    public void licenceFileIsDownloaded() throws Exception {
        participant.signIn();
        // The licence is saved under Pem/licence.pem in the app's files directory. The download
        // runs in the background, so the test waits until the file exists.
        File pem = new File(participant.app.getFilesDir(), "Pem/licence.pem");
        ParticipantSupport.waitFor(pem::exists);
        // Only the PEM header line is checked, not the key itself.
        assertTrue(new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8).startsWith("-----BEGIN PUBLIC KEY-----"));
    }

    @Test
    public void aDocumentNotificationOpensTheDocuments() throws Exception {
        participant.signIn();
        // what a tapped documents push notification starts
        participant.start(new Intent(participant.app, MainActivity.class).putExtra("Document", "Document"));
        // Two seconds of looper time lets the delayed switch to DocumentsActivity happen before
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        participant.settle();
        assertTrue(participant.top() instanceof DocumentsActivity);
        ListView list = participant.view(R.id.documents_list);
        // Two documents are listed, and the first is "Informed consent".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Informed consent", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        participant.settle();
        // The web document screen gets a file path in EXTRA_PATH, and the file at that path must
        // contain the document's title.
        String path = participant.top().getIntent().getStringExtra(ViewWebDocumentActivity.EXTRA_PATH);
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("Informed consent"));
    }
}
