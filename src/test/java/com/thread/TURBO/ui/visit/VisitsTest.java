/*
 * Drives the visit banners of the activities tab and the visit screens they open. The recorded
 * requests of the mock server show what the app sent. The server's visit state is changed with
 * setVisitStatus or moveVisit, and then the tab is reopened so the banner is rebuilt from a fresh
 * fetch. Started activities such as the dialer, maps or video call are read from Robolectric's
 * started-activity queue instead of being launched. The helpers share the one participant rule, so
 * requests and sent bodies pile up across every step of a test.
 */
package com.thread.TURBO.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.thread.TURBO.ParticipantSupport.idle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.SiteTeamVisitActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.ui.TeleHealthActivity;
import com.thread.TURBO.ui.visit.participant.ParticipantTHBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHMissedCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamOfficeVisitView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.ResultCallback;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.R.id;

/**
 * The visit jobs of the activities tab for P-1001 signed in from the launcher (site SITE-01; seeded
 * visits APPT-1, a video call tomorrow 10:00 booked for the visit task T-VISIT open today, APPT-2,
 * an office visit in nine days, and APPT-3, a phone call in twelve days, both booked by the site
 * team), from the banner the stand-in's next visit shows or the visit screen to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    /**
     * Path prefix of the PUT that books or reschedules a visit for site SITE-01. Matched with
     * startsWith, so the query string after it can vary.
     */
    private static final String BOOK = "/api/v1/responsemanagement/telehealth/site/SITE-01/appointment";

    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    /**
     * Runs before every test, so each one starts from the signed-in state. That state holds the
     * seeded visits and the locally stored appointments that the tests read.
     */
    @Before
    public void signIn() throws Exception {
        participant.signIn();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. idle() then runs the queued
        // main-looper work, such as fetch callbacks, before any view is read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The current step's layout is the first child of the task content container.
     */
    private static View step(Activity activity) {
        return ((ViewGroup) activity.findViewById(id.rsb_content_container)).getChildAt(0);
    }

    /** The visit the server reports next, as the activities tab fetches it. */
    private TeleHealthAppointmentStatusResponse nextVisit() {
        List<TeleHealthAppointmentStatusResponse> out = new ArrayList<>();
        // The callback only adds to the list. If the fetch never calls back, out stays empty and
        // get(0) below throws.
        MainApp.teleHealthService.fetchAppointmentStatus((ResultCallback<TeleHealthAppointmentStatusResponse>) out::add);
        idle();
        return out.get(0);
    }

    private TeleHealthTask visitTask(TeleHealthAppointmentType type, TeleHealthAppointmentStatusResponse status) {
        // The first scheduled task with id T-VISIT. blockingGet waits for the lookup, and get(0)
        // assumes the seeded task exists.
        TaskSchedule visit = MainApp.getTaskScheduleHelper(participant.app).getScheduledTasksById("T-VISIT").blockingGet().get(0);
        TeleHealthTaskModel model = new TeleHealthTaskModel();
        // The visit types that the task's screens may offer: video, office, home and phone.
        model.visitTypes = Arrays.asList("Telehealth", "In-person", "Homevisit", "Phonecall");
        return new TeleHealthTask(visit, type, status, model);
    }

    /** What the app started last (the dialer, say), taken off so that it is not followed. */
    private Intent nextStarted() {
        return shadowOf(participant.top()).getNextStartedActivityForResult().intent;
    }

    /** The banner the activities tab shows for the visit the stand-in reports next. */
    private View banner() {
        // The banner is the only view the tab puts in thContainer, so it is read as child 0.
        return ((ViewGroup) participant.view(R.id.thContainer)).getChildAt(0);
    }

    /** The participant opens the activities tab again (from the dashboard): its banner, for the visit the stand-in reports next. */
    private View tabAgain() throws Exception {
        // Leaving for the dashboard and coming back makes the tab fetch the next visit again, so
        // server-side changes made by a test show up in the banner.
        participant.click(R.id.action_dashboard);
        participant.click(R.id.action_activities);
        return banner();
    }

    /** The requests the app made with this method and a path starting so. */
    private List<RecordedRequest> requests(String method, String pathStart) {
        // Keeps the server's recording order, so get(0) is the earliest matching request. The
        // method must match exactly. The path, query string included, must start with pathStart.
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : participant.server.requests()) {
            if (r.getMethod().equals(method) && r.getPath().startsWith(pathStart)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Picks the first free slot of the slot step and lets the screen close. */
    private void pickFirstSlot(Activity activity) throws Exception {
        ListView slots = step(activity).findViewById(R.id.lv_time_slots);
        // Fails with the step's slot message as its text when the list has no adapter, meaning no
        // slots were offered.
        assertNotNull(((TextView) step(activity).findViewById(R.id.txt_slot_message)).getText().toString(), slots.getAdapter());
        // Gives the list a size and position before its adapter is asked for the first row's view.
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 3000);
        // Builds a fresh view for row 0 and clicks its time, which picks that slot.
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.tv_time).performClick();
        participant.settle();
    }

    @Test
    public void theBookedVisitsBannerAndEachOfItsButtons() throws Exception {
        // Sign-in must not leave an "Unknown site" error dialog showing. Dialogs that were
        // dismissed, or that have no message view, pass.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(dialog.isShowing() && message != null && message.getText().toString().startsWith("Unknown site"));
        }
        View banner = ((ViewGroup) participant.view(R.id.thContainer)).getChildAt(0);
        assertTrue(banner instanceof ParticipantTHBeforeCallView);
        // APPT-1 is booked for 10:00, so the before-call banner's time text must contain it.
        assertTrue(((TextView) banner.findViewById(R.id.videoCallTime)).getText().toString().contains("10:00"));

        banner.findViewById(R.id.needtotalk).performClick();
        Activity talk = participant.settle();
        assertTrue(talk instanceof TeleHealthActivity);
        // Calling the physician from the need-to-talk step opens the dialer (ACTION_DIAL) on the
        // site's number instead of calling.
        step(talk).findViewById(R.id.call_physician_bt).performClick();
        idle();
        Intent dial = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12175550100", dial.getData().toString());
        // Closing the screen and settling returns to the home screen, so the same banner can be
        // clicked again below.
        talk.finish();
        participant.settle();

        banner.findViewById(R.id.reschedule).performClick();
        Activity reschedule = participant.settle();
        assertTrue(reschedule instanceof TeleHealthActivity);
        // Picks video call as the type of the rescheduled visit before its slots are listed.
        step(reschedule).findViewById(R.id.cv_telehealth).performClick();
        idle();
        pickFirstSlot(reschedule);
        List<RecordedRequest> booked = requests("PUT", BOOK);
        // A reschedule is the same booking PUT as a new visit, marked by isReschedule=true and by
        // rescheduleId naming the visit it replaces.
        assertTrue(booked.get(0).getPath().contains("isReschedule=true"));
        assertTrue(booked.get(0).getPath().contains("rescheduleId=APPT-1"));
        // After rescheduling, the server's next visit is no longer APPT-1.
        assertFalse("APPT-1".equals(nextVisit().appointmentId));
    }

    @Test
    public void theVisitsAreStoredLocallyAfterSignIn() {
        // Sign-in stores the participant's visits through appointmentDao, with the visit id
        // (VISIT-1) kept beside the appointment id.
        assertEquals("VISIT-1", MainApp.appointmentDao(participant.app).findByAppointmentId("APPT-1").blockingGet().visitId);
        // The site-team visits are stored through a helper of their own.
        assertEquals("APPT-2", MainApp.getSiteTeamVisitAppointmentHelper(participant.app).findByAppointmentId("APPT-2").blockingGet().appointmentId);
    }

    @Test
    public void editsAPhoneCallWithItsNumber() throws Exception {
        // The phone-call update flow is opened for the visit the server reports next.
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(participant.app,
                visitTask(TeleHealthAppointmentType.UPDATE_PHONE_CALL, nextVisit())));
        step(activity).findViewById(R.id.cv_phone_call).performClick();
        idle();
        ((EditText) step(activity).findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) step(activity).findViewById(R.id.et_phone_number)).setText("2175550199");
        // The contact step goes on only when both fields are filled. This test fills both; the
        // other phone test shows what happens when either is empty.
        step(activity).findViewById(R.id.btn_contact_next).performClick();
        idle();
        pickFirstSlot(activity);

        List<RecordedRequest> contact = requests("POST", "/api/v1/responsemanagement/participant/telehealth/studies/appointment/");
        // Exactly one appointment POST is expected, and it must carry the typed number. readUtf8
        // consumes the recorded body, so it can be read only once.
        assertEquals(1, contact.size());
        assertTrue(contact.get(0).getBody().readUtf8().contains("2175550199"));
    }

    @Test
    public void theVisitRowBooksAVisitWhoseBannerWorksAtOnceAndOnItsDayCantAttendCancelsIt() throws Exception {
        participant.server.setVisitStatus("APPT-1", 10); // the booking is then the next visit, whatever the day
        // Opens the visit task from its row in the activities list.
        Activity visit = participant.openTask("Video Visit");
        step(visit).findViewById(R.id.cv_office_visit).performClick();
        idle();
        pickFirstSlot(visit);
        JsonObject booked = participant.sent("PUT", "/appointment").get(0);
        // The booking body names the picked type as "In-person" and carries the task's visit id
        // VISIT-1.
        assertEquals("In-person", booked.get("visitType").getAsString());
        assertEquals("VISIT-1", booked.get("visitId").getAsString());

        // With the new booking as the next visit, its banner offers the location, which opens a
        // visit screen showing the site address.
        banner().findViewById(R.id.txt_view_location).performClick();
        Activity location = participant.settle();
        assertTrue(location instanceof TeleHealthActivity);
        TextView address = step(location).findViewById(R.id.txt_address);
        assertEquals("12 River Road, Springfield, IL, United States, 62701", address.getText().toString());
        address.performClick();
        assertTrue(nextStarted().getData().toString().startsWith("geo:")); // the maps app
        location.finish();
        participant.settle();

        String id = null;
        // Ends with the id of the last stored In-person appointment, or null if none is stored,
        // which is the visit just booked.
        for (TelehealthAppointment stored : MainApp.appointmentDao(participant.app).loadAll().blockingGet()) {
            id = "In-person".equals(stored.visitType) ? stored.appointmentId : id;
        }
        participant.server.moveVisit(id, System.currentTimeMillis()); // its day has come
        tabAgain().findViewById(R.id.txt_cant_attend).performClick();
        // Confirming the can't-attend question sends one reject request, the same endpoint the
        // video-call decline uses.
        participant.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, requests("PUT", "/api/v2/responsemanagement/telehealth/appointment/rejectvideocall").size());
        assertTrue(banner() instanceof SiteTeamOfficeVisitView); // APPT-2 is next now
    }

    @Test
    public void aSiteTeamOfficeVisitCallsTheSiteAndShowsWhere() throws Exception {
        // With APPT-1 set to status 10, the next visit the banner shows is the site team's office
        // visit APPT-2.
        participant.server.setVisitStatus("APPT-1", 10);
        View banner = tabAgain();
        assertTrue(banner instanceof SiteTeamOfficeVisitView);
        // The call button starts the dialer on the site's number.
        banner.findViewById(R.id.call_study_site).performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());

        banner.findViewById(R.id.visit_address).performClick();
        Activity visit = participant.settle();
        assertTrue(visit instanceof SiteTeamVisitActivity);
        assertTrue(((TextView) step(visit).findViewById(R.id.txt_address)).getText().toString().startsWith("12 River Road"));
    }

    @Test
    public void aSiteTeamPhoneCallShowsItsNumberAndTakesANewOneButNoEmptyOne() throws Exception {
        participant.server.setVisitStatus("APPT-1", 10);
        participant.server.setVisitStatus("APPT-2", 10);
        tabAgain();
        // With APPT-1 and APPT-2 both at status 10, the banner is for the phone call APPT-3. Its
        // visit_address field shows the number with the country code in brackets.
        TextView number = banner().findViewById(R.id.visit_address);
        assertEquals("(1) 2175550101", number.getText().toString());
        number.performClick();
        participant.settle();
        // Empties the phone field, and expects the enter-phone-number error with nothing sent.
        participant.type(R.id.et_phone_number, "");
        assertContactRefused(R.id.et_phone_number, R.string.label_enter_phone_number);

        participant.type(R.id.et_phone_number, "2175550123");
        // A valid number but an empty country code must also be refused, this time on the country
        // code field.
        participant.type(R.id.et_country_code, "");
        assertContactRefused(R.id.et_country_code, R.string.visit_country_code);

        participant.type(R.id.et_country_code, "+1");
        participant.click(R.id.btn_contact_next);
        // Once both fields are filled, the contact-details POST carries the new number.
        assertEquals("2175550123", participant.sent("POST", "/contact-details").get(0).get("phoneNumber").getAsString());
    }

    /** The contact step, sent on, keeps the field's error and sends nothing. */
    private void assertContactRefused(int field, int error) throws Exception {
        participant.click(R.id.btn_contact_next);
        // String.valueOf turns a missing error (null) into "null", so the assertion fails with a
        // message instead of a NullPointerException.
        assertEquals(participant.app.getString(error), String.valueOf(((EditText) participant.view(field)).getError()));
        // Counts every contact POST of the test so far, so it only holds before the first accepted
        // send.
        assertTrue(participant.sent("POST", "/contact-details").isEmpty());
    }

    @Test
    public void withNoVisitTheUnplannedBannerDialsTheSite() throws Exception {
        // Setting all three seeded visits to status 10 leaves no next visit, so the tab shows the
        // unplanned-visit banner.
        for (String visit : new String[] {"APPT-1", "APPT-2", "APPT-3"}) {
            participant.server.setVisitStatus(visit, 10);
        }
        tabAgain();
        assertTrue(banner() instanceof UnPlannedVisitView);
        // The whole banner is the button here; clicking it opens the dialer on the site's number.
        banner().performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());
    }

    @Test
    public void aMissedVideoCallsBannerCallsTheSite() throws Exception {
        participant.server.setVisitStatus("APPT-1", 11); // the site team marks the call missed
        View banner = tabAgain();
        // Status 11 makes the banner the missed-call view, whose contact button dials the site.
        assertTrue(banner instanceof ParticipantTHMissedCallView);
        banner.findViewById(R.id.contact).performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());
    }

    @Test
    public void atTheCallsTimeJoinOpensTheCall() throws Exception {
        // Moves APPT-1 to 10 minutes (600,000 ms) from now, which the tab treats as the call's
        // time and shows join and decline.
        participant.server.moveVisit("APPT-1", System.currentTimeMillis() + 10 * 60_000L);
        View banner = tabAgain();
        assertTrue(banner instanceof ParticipantTHTimeOfCallView);
        banner.findViewById(R.id.join_call).performClick();
        idle();
        // Joining starts the video call screen, checked by the class name of the started intent.
        assertEquals(THVideoViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void atTheCallsTimeDeclineCancelsIt() throws Exception {
        participant.server.moveVisit("APPT-1", System.currentTimeMillis() + 10 * 60_000L);
        tabAgain().findViewById(R.id.decline_call).performClick();
        participant.settle();
        // Declining sends one reject request, and the banner moves on to the office visit APPT-2.
        assertEquals(1, requests("PUT", "/api/v2/responsemanagement/telehealth/appointment/rejectvideocall").size());
        assertTrue(banner() instanceof SiteTeamOfficeVisitView);
    }
}
