package com.thread.TURBO.ui.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.thread.TURBO.ui.visit.VisitTestSupport.idle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task.SiteTeamVisitTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task_schedule.TaskProvider;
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

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.R.id;

/**
 * The visit jobs of the activities tab, from the banner or visit screen to the server stand-in.
 * Waits here until TaskSchedulePresenter (TimeSlotAdapter reads its selected date) is in the
 * build; all pass in a build of this branch where it and MainActivity were two-line stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    private static final long HOUR = 3_600_000L;
    private VisitTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new VisitTestSupport();
    }

    @After
    public void tearDown() {
        support.close();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static View step(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(id.rsb_content_container)).getChildAt(0);
    }

    private TeleHealthTask visitTask(TeleHealthAppointmentType type, TeleHealthAppointmentStatusResponse status) {
        TeleHealthTaskModel model = new TeleHealthTaskModel();
        model.visitTypes = Arrays.asList("Telehealth", "In-person", "Homevisit", "Phonecall");
        return new TeleHealthTask(VisitTestSupport.visitSchedule(), type, status, model);
    }

    /** Picks the first free slot of the slot step and lets the screen close. */
    private void pickFirstSlot(TeleHealthActivity activity) {
        ListView slots = step(activity).findViewById(R.id.lv_time_slots);
        assertNotNull(((TextView) step(activity).findViewById(R.id.txt_slot_message)).getText().toString(), slots.getAdapter());
        slots.measure(0, 0);
        slots.layout(0, 0, 1000, 3000);
        View first = slots.getAdapter().getView(0, null, slots);
        first.findViewById(R.id.tv_time).performClick();
        idle();
    }

    @Test
    public void theNextVisitBannerShowsTheBookedCall() {
        TeleHealthAppointmentStatusResponse next = support.nextVisit();
        assertEquals("APPT-1", next.appointmentId);
        assertEquals(R.layout.layout_telehealthbeforevideocall, next.getItemLayoutId());

        ParticipantTHBeforeCallView banner = new ParticipantTHBeforeCallView(support.host());
        banner.updateStatus(next);
        idle();
        TextView time = banner.findViewById(R.id.videoCallTime);
        assertFalse(time.getText().toString().trim().isEmpty());
    }

    @Test
    public void schedulesAVideoVisit() throws Exception {
        // as the task list opens a telehealth row: the visit types come from the study's task file
        TeleHealthActivity activity = open(TeleHealthActivity.class,
                TeleHealthActivity.newIntent(support.app, TaskProvider.loadTask(support.app, VisitTestSupport.visitSchedule())));
        assertEquals(View.VISIBLE, step(activity).findViewById(R.id.cv_telehealth).getVisibility());
        assertEquals(View.GONE, step(activity).findViewById(R.id.cv_office_visit).getVisibility());
        step(activity).findViewById(R.id.cv_telehealth).performClick();
        idle();

        pickFirstSlot(activity);

        List<RecordedRequest> booked = support.requests("PUT", "/api/v1/responsemanagement/telehealth/site/SITE-01/appointment");
        assertEquals(1, booked.size());
        assertTrue(booked.get(0).getBody().readUtf8().contains("\"visitType\":\"Telehealth\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reschedulesAVisit() {
        TeleHealthAppointmentStatusResponse next = support.nextVisit();
        TeleHealthActivity activity = open(TeleHealthActivity.class,
                TeleHealthActivity.newIntent(support.app, visitTask(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT, next)));
        step(activity).findViewById(R.id.cv_telehealth).performClick();
        idle();
        pickFirstSlot(activity);

        List<RecordedRequest> booked = support.requests("PUT", "/api/v1/responsemanagement/telehealth/site/SITE-01/appointment");
        assertTrue(booked.get(0).getPath().contains("isReschedule=true"));
        assertTrue(booked.get(0).getPath().contains("rescheduleId=APPT-1"));
        assertFalse("APPT-1".equals(support.nextVisit().appointmentId));
    }

    @Test
    public void editsAPhoneCallWithItsNumber() {
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(support.app,
                visitTask(TeleHealthAppointmentType.UPDATE_PHONE_CALL, support.nextVisit())));
        step(activity).findViewById(R.id.cv_phone_call).performClick();
        idle();
        ((EditText) step(activity).findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) step(activity).findViewById(R.id.et_phone_number)).setText("2175550199");
        step(activity).findViewById(R.id.btn_contact_next).performClick();
        idle();
        pickFirstSlot(activity);

        List<RecordedRequest> contact = support.requests("POST", "/api/v1/responsemanagement/participant/telehealth/studies/appointment/");
        assertEquals(1, contact.size());
        assertTrue(contact.get(0).getBody().readUtf8().contains("2175550199"));
    }

    @Test
    public void showsTheLocationOfAnInPersonVisit() {
        MainApp.studyManager.setTeleHealthAppointmentStatus(support.status("APPT-2", "In-person", "participant",
                System.currentTimeMillis() + 24 * HOUR, 2));
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(support.app,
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
        MainApp.studyManager.setTeleHealthAppointmentStatus(support.status("APPT-2", "In-person", "site",
                System.currentTimeMillis() + 9 * 24 * HOUR, 2));
        SiteTeamOfficeVisitView banner = new SiteTeamOfficeVisitView(support.host());
        banner.updateStatus(MainApp.studyManager.getTeleHealthAppointmentStatus());
        idle();
        banner.findViewById(R.id.visit_address).performClick();
        Intent open = support.nextStarted();
        assertEquals(SiteTeamVisitActivity.class.getName(), open.getComponent().getClassName());

        SiteTeamVisitActivity activity = open(SiteTeamVisitActivity.class, open);
        TextView address = step(activity).findViewById(R.id.txt_address);
        assertTrue(address.getText().toString().startsWith("12 River Road"));
    }

    @Test
    public void cantAttendCancelsTheVisit() {
        AppCompatActivity host = support.host();
        ParticipantOfficeVisitJoinCallView banner = new ParticipantOfficeVisitJoinCallView(host);
        List<String> rejected = new ArrayList<>();
        banner.getRejectCallSubject().subscribe(rejected::add);
        banner.updateStatus(support.status("APPT-2", "In-person", "participant", System.currentTimeMillis() + HOUR, 2));
        idle();

        banner.findViewById(R.id.txt_cant_attend).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, support.requests("PUT", "/api/v2/responsemanagement/telehealth/appointment/rejectvideocall").size());
        assertEquals(1, rejected.size());
        assertEquals("APPT-1", support.nextVisit().appointmentId);
    }

    @Test
    public void needToTalkDialsTheSite() {
        TeleHealthActivity activity = open(TeleHealthActivity.class, TeleHealthActivity.newIntent(support.app,
                visitTask(TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, null)));
        step(activity).findViewById(R.id.call_bt).performClick();
        idle(); // the binding takes one click per frame
        assertEquals("tel:911", support.nextStarted().getData().toString());

        step(activity).findViewById(R.id.call_physician_bt).performClick();
        idle();
        Intent dial = support.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12175550100", dial.getData().toString());
    }

    @Test
    public void callStudySiteFromASiteTeamBannerDials() {
        SiteTeamPhoneCallView banner = new SiteTeamPhoneCallView(support.host());
        banner.updateStatus(support.status("APPT-2", "Phonecall", "site", System.currentTimeMillis() + 24 * HOUR, 2));
        idle();
        banner.findViewById(R.id.call_study_site).performClick();
        idle();
        assertEquals("tel:+12175550100", support.nextStarted().getData().toString());
    }

    @Test
    public void theUnplannedBannerDialsItsNumber() {
        UnPlannedVisitView banner = new UnPlannedVisitView(support.host(), "+12175550100");
        banner.performClick();
        idle();
        assertEquals("tel:+12175550100", support.nextStarted().getData().toString());
    }

    @Test
    public void declineCancelsTheCall() {
        ParticipantTHTimeOfCallView banner = new ParticipantTHTimeOfCallView(support.host());
        List<String> rejected = new ArrayList<>();
        banner.getRejectCallSubject().subscribe(rejected::add);
        banner.updateStatus(support.nextVisit());
        banner.findViewById(R.id.decline_call).performClick();
        idle();
        assertEquals(Arrays.asList("APPT-1"), rejected);
        assertEquals("APPT-2", support.nextVisit().appointmentId);
    }

    @Test
    public void joinHandsTheCallCredentialsOn() {
        ParticipantTHTimeOfCallView banner = new ParticipantTHTimeOfCallView(support.host());
        List<com.thread.TURBO.model.TeleHealthSessionResponse> started = new ArrayList<>();
        banner.getStartCallSubject().subscribe(started::add);
        banner.updateStatus(support.nextVisit());
        banner.findViewById(R.id.join_call).performClick();
        idle();
        assertEquals("APPT-1", started.get(0).appointmentId);
        assertNotNull(started.get(0).token);
    }

    @Test
    public void theMissedCallBannerCallsTheSite() {
        ParticipantTHMissedCallView banner = new ParticipantTHMissedCallView(support.host());
        banner.updateStatus(support.status("APPT-1", "Telehealth", "participant", System.currentTimeMillis() - HOUR, 11));
        banner.findViewById(R.id.contact).performClick();
        idle();
        assertEquals("tel:+12175550100", support.nextStarted().getData().toString());
    }

    @Test
    public void updatesThePhoneNumberOfASiteTeamCall() {
        TeleHealthAppointmentStatusResponse call = support.status("APPT-2", "Phonecall", "site", System.currentTimeMillis() + 24 * HOUR, 2);
        SiteTeamVisitActivity activity = open(SiteTeamVisitActivity.class, SiteTeamVisitActivity.newIntent(support.app,
                new SiteTeamVisitTask("SiteTeamPhoneUpdateStep", call, (com.thread.TURBO.bridge.body.VisitAddress) null)));
        ((EditText) step(activity).findViewById(R.id.et_country_code)).setText("+1");
        ((EditText) step(activity).findViewById(R.id.et_phone_number)).setText("2175550123");
        step(activity).findViewById(R.id.btn_contact_next).performClick();
        idle();

        assertTrue(activity.isFinishing());
        List<RecordedRequest> saved = support.requests("POST",
                "/api/v1/responsemanagement/participant/telehealth/studies/appointment/APPT-2/contact-details");
        assertTrue(saved.get(0).getBody().readUtf8().contains("2175550123"));
    }

    @Test
    public void theAppointmentListIsStoredLocally() {
        MainApp.dataProvider.getSyncManager().fetchTeleHealthSiteInfo(support.app);
        idle();
        assertEquals("APPT-1", MainApp.appointmentDao(support.app).findByAppointmentId("APPT-1").blockingGet().appointmentId);
        assertEquals("APPT-2", MainApp.getSiteTeamVisitAppointmentHelper(support.app).findByAppointmentId("APPT-2").blockingGet().appointmentId);
    }
}
