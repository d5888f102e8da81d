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
import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task.SiteTeamVisitTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.SiteTeamVisitActivity;
import com.thread.TURBO.ui.TeleHealthActivity;
import com.thread.TURBO.ui.visit.participant.ParticipantOfficeVisitJoinCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHBeforeCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHMissedCallView;
import com.thread.TURBO.ui.visit.participant.ParticipantTHTimeOfCallView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamOfficeVisitView;
import com.thread.TURBO.ui.visit.site_team.SiteTeamPhoneCallView;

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
 * visits APPT-1, a video call tomorrow 10:00 booked for the visit task T-VISIT open today, and
 * APPT-2, an office visit in nine days booked by the site team), from the banner or visit screen
 * to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    private static final long HOUR = 3_600_000L;
    private static final String BOOK = "/api/v1/responsemanagement/telehealth/site/SITE-01/appointment";

    @Rule
    public ParticipantSupport participant = new ParticipantSupport();

    @Before
    public void signIn() throws Exception {
        participant.signIn();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static View step(Activity activity) {
        return ((ViewGroup) activity.findViewById(id.rsb_content_container)).getChildAt(0);
    }

    /** A plain screen to host a banner. */
    private AppCompatActivity host() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** The visit the server reports next, as the activities tab fetches it. */
    private TeleHealthAppointmentStatusResponse nextVisit() {
        List<TeleHealthAppointmentStatusResponse> out = new ArrayList<>();
        MainApp.teleHealthService.fetchAppointmentStatus((ResultCallback<TeleHealthAppointmentStatusResponse>) out::add);
        idle();
        return out.get(0);
    }

    private static TeleHealthAppointmentStatusResponse status(String appointmentId, String visitType, String configFor, long visitTime, int status) {
        TeleHealthAppointmentStatusResponse response = new TeleHealthAppointmentStatusResponse();
        response.appointmentId = appointmentId;
        response.visitType = visitType;
        response.configFor = configFor;
        response.visitTime = visitTime;
        response.status = status;
        response.visitId = "VISIT-1";
        return response;
    }

    private TeleHealthTask visitTask(TeleHealthAppointmentType type, TeleHealthAppointmentStatusResponse status) {
        TaskSchedule visit = MainApp.getTaskScheduleHelper(participant.app).getScheduledTasksById("T-VISIT").blockingGet().get(0);
        TeleHealthTaskModel model = new TeleHealthTaskModel();
        model.visitTypes = Arrays.asList("Telehealth", "In-person", "Homevisit", "Phonecall");
        return new TeleHealthTask(visit, type, status, model);
    }

    private Intent nextStarted() {
        return shadowOf(participant.app).getNextStartedActivity();
    }

    /** The requests the app made with this method and a path starting so. */
    private List<RecordedRequest> requests(String method, String pathStart) {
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
        assertNotNull(((TextView) step(activity).findViewById(R.id.txt_slot_message)).getText().toString(), slots.getAdapter());
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 3000);
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.tv_time).performClick();
        participant.settle();
    }

    @Test
    public void theBookedVisitsBannerAndEachOfItsButtons() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(dialog.isShowing() && message != null && message.getText().toString().startsWith("Unknown site"));
        }
        View banner = ((ViewGroup) participant.view(R.id.thContainer)).getChildAt(0);
        assertTrue(banner instanceof ParticipantTHBeforeCallView);
        assertTrue(((TextView) banner.findViewById(R.id.videoCallTime)).getText().toString().contains("10:00"));

        banner.findViewById(R.id.needtotalk).performClick();
        Activity talk = participant.settle();
        assertTrue(talk instanceof TeleHealthActivity);
        step(talk).findViewById(R.id.call_physician_bt).performClick();
        idle();
        Intent dial = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12175550100", dial.getData().toString());
        talk.finish();
        participant.settle();

        banner.findViewById(R.id.reschedule).performClick();
        Activity reschedule = participant.settle();
        assertTrue(reschedule instanceof TeleHealthActivity);
        step(reschedule).findViewById(R.id.cv_telehealth).performClick();
        idle();
        pickFirstSlot(reschedule);
        List<RecordedRequest> booked = requests("PUT", BOOK);
        assertTrue(booked.get(0).getPath().contains("isReschedule=true"));
        assertTrue(booked.get(0).getPath().contains("rescheduleId=APPT-1"));
        assertFalse("APPT-1".equals(nextVisit().appointmentId));
    }

    @Test
    public void theVisitRowBooksAConfirmedSlot() throws Exception {
        Activity visit = participant.openTask("Video Visit");
        assertTrue(visit instanceof TeleHealthActivity);
        step(visit).findViewById(R.id.cv_telehealth).performClick();
        idle();
        pickFirstSlot(visit);

        List<RecordedRequest> booked = requests("PUT", BOOK);
        assertEquals(1, booked.size());
        String body = booked.get(0).getBody().readUtf8();
        assertTrue(body, body.contains("\"visitType\":\"Telehealth\"") && body.contains("\"visitId\":\"VISIT-1\""));
        assertTrue(visit.isFinishing());
    }

    @Test
    public void theVisitsAreStoredLocallyAfterSignIn() {
        assertEquals("VISIT-1", MainApp.appointmentDao(participant.app).findByAppointmentId("APPT-1").blockingGet().visitId);
        assertEquals("APPT-2", MainApp.getSiteTeamVisitAppointmentHelper(participant.app).findByAppointmentId("APPT-2").blockingGet().appointmentId);
    }

    @Test
    public void editsAPhoneCallWithItsNumber() throws Exception {
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(participant.app,
                visitTask(TeleHealthAppointmentType.UPDATE_PHONE_CALL, nextVisit())));
        step(activity).findViewById(R.id.cv_phone_call).performClick();
        idle();
        ((EditText) step(activity).findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) step(activity).findViewById(R.id.et_phone_number)).setText("2175550199");
        step(activity).findViewById(R.id.btn_contact_next).performClick();
        idle();
        pickFirstSlot(activity);

        List<RecordedRequest> contact = requests("POST", "/api/v1/responsemanagement/participant/telehealth/studies/appointment/");
        assertEquals(1, contact.size());
        assertTrue(contact.get(0).getBody().readUtf8().contains("2175550199"));
    }

    @Test
    public void showsTheLocationOfAnInPersonVisit() {
        MainApp.studyManager.setTeleHealthAppointmentStatus(status("APPT-2", "In-person", "participant",
                System.currentTimeMillis() + 24 * HOUR, 2));
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(participant.app,
                visitTask(TeleHealthAppointmentType.VIEW_LOCATION_INPERSON, null)));
        TextView address = step(activity).findViewById(R.id.txt_address);
        assertEquals("12 River Road, Springfield, IL, United States, 62701", address.getText().toString());

        address.performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getData().toString().startsWith("geo:"));
    }

    @Test
    public void showsTheLocationOfASiteTeamOfficeVisit() {
        MainApp.studyManager.setTeleHealthAppointmentStatus(status("APPT-2", "In-person", "site",
                System.currentTimeMillis() + 9 * 24 * HOUR, 2));
        SiteTeamOfficeVisitView banner = new SiteTeamOfficeVisitView(host());
        banner.updateStatus(MainApp.studyManager.getTeleHealthAppointmentStatus());
        idle();
        banner.findViewById(R.id.visit_address).performClick();
        Intent open = nextStarted();
        assertEquals(SiteTeamVisitActivity.class.getName(), open.getComponent().getClassName());

        SiteTeamVisitActivity activity = open(SiteTeamVisitActivity.class, open);
        TextView address = step(activity).findViewById(R.id.txt_address);
        assertTrue(address.getText().toString().startsWith("12 River Road"));
    }

    @Test
    public void cantAttendCancelsTheVisit() {
        ParticipantOfficeVisitJoinCallView banner = new ParticipantOfficeVisitJoinCallView(host());
        List<String> rejected = new ArrayList<>();
        banner.getRejectCallSubject().subscribe(rejected::add);
        banner.updateStatus(status("APPT-2", "In-person", "participant", System.currentTimeMillis() + HOUR, 2));
        idle();

        banner.findViewById(R.id.txt_cant_attend).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, requests("PUT", "/api/v2/responsemanagement/telehealth/appointment/rejectvideocall").size());
        assertEquals(1, rejected.size());
        assertEquals("APPT-1", nextVisit().appointmentId);
    }

    @Test
    public void callStudySiteFromASiteTeamBannerDials() {
        SiteTeamPhoneCallView banner = new SiteTeamPhoneCallView(host());
        banner.updateStatus(status("APPT-2", "Phonecall", "site", System.currentTimeMillis() + 24 * HOUR, 2));
        idle();
        banner.findViewById(R.id.call_study_site).performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());
    }

    @Test
    public void theUnplannedBannerDialsItsNumber() {
        UnPlannedVisitView banner = new UnPlannedVisitView(host(), "+12175550100");
        banner.performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());
    }

    @Test
    public void declineCancelsTheCall() {
        ParticipantTHTimeOfCallView banner = new ParticipantTHTimeOfCallView(host());
        List<String> rejected = new ArrayList<>();
        banner.getRejectCallSubject().subscribe(rejected::add);
        banner.updateStatus(nextVisit());
        banner.findViewById(R.id.decline_call).performClick();
        idle();
        assertEquals(Arrays.asList("APPT-1"), rejected);
        assertEquals("APPT-2", nextVisit().appointmentId);
    }

    @Test
    public void joinHandsTheCallCredentialsOn() {
        ParticipantTHTimeOfCallView banner = new ParticipantTHTimeOfCallView(host());
        List<com.thread.TURBO.model.TeleHealthSessionResponse> started = new ArrayList<>();
        banner.getStartCallSubject().subscribe(started::add);
        banner.updateStatus(nextVisit());
        banner.findViewById(R.id.join_call).performClick();
        idle();
        assertEquals("APPT-1", started.get(0).appointmentId);
        assertNotNull(started.get(0).token);
    }

    @Test
    public void theMissedCallBannerCallsTheSite() {
        ParticipantTHMissedCallView banner = new ParticipantTHMissedCallView(host());
        banner.updateStatus(status("APPT-1", "Telehealth", "participant", System.currentTimeMillis() - HOUR, 11));
        banner.findViewById(R.id.contact).performClick();
        idle();
        assertEquals("tel:+12175550100", nextStarted().getData().toString());
    }

    @Test
    public void updatesThePhoneNumberOfASiteTeamCall() {
        TeleHealthAppointmentStatusResponse call = status("APPT-2", "Phonecall", "site", System.currentTimeMillis() + 24 * HOUR, 2);
        SiteTeamVisitActivity activity = open(SiteTeamVisitActivity.class, SiteTeamVisitActivity.newIntent(participant.app,
                new SiteTeamVisitTask("SiteTeamPhoneUpdateStep", call, (com.thread.TURBO.bridge.body.VisitAddress) null)));
        ((EditText) step(activity).findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) step(activity).findViewById(R.id.et_phone_number)).setText("2175550123");
        step(activity).findViewById(R.id.btn_contact_next).performClick();
        idle();

        assertTrue(activity.isFinishing());
        List<RecordedRequest> saved = requests("POST",
                "/api/v1/responsemanagement/participant/telehealth/studies/appointment/APPT-2/contact-details");
        assertTrue(saved.get(0).getBody().readUtf8().contains("2175550123"));
    }
}
