package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.spirometry.spirobanksmartsdk.Device;
import com.spirometry.spirobanksmartsdk.DeviceManager;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.SpiroReading;
import com.thread.TURBO.task.SpirometerTask;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.spirometer.PatientInfoStepLayout;
import com.thread.TURBO.ui.layout.spirometer.ReadingReceivedStepLayout;
import com.thread.TURBO.ui.layout.spirometer.SearchingDeviceStepLayout;
import com.thread.TURBO.ui.layout.spirometer.StartFvcTestStepLayout;
import com.thread.TURBO.ui.layout.spirometer.ThankYouStepLayout;
import com.thread.TURBO.ui.layout.spirometer.VideoStepLayout;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.ui.ViewTaskActivity;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import studyserver.StudyServer;

/**
 * The spirometer task as the activities tab starts it (the seeded "Lung Function" row,
 * MirSpirometerFVC), with the stand-in spirometer; alex = P-1001 on the study server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpirometerActivityTest {
    private final StudyServer server = new StudyServer().start(0);
    private ActivityController<SpirometerActivity> controller;
    private SpirometerActivity activity;

    @Before
    public void setUp() throws Exception {
        MainApp app = ApplicationProvider.getApplicationContext();
        PreferenceStore.getPreferences(true).edit().putBoolean("country", true)
                .putString("countryBaseURL", server.url()).putString("studyVersion", "SV-3")
                .putBoolean("configurationDownloaded", true).commit();
        ResourcePathManager.studyVersion = "SV-3";
        File study = new File(app.getFilesDir(), "STUDY-001/SV-3/study.json");
        study.getParentFile().mkdirs();
        Files.write(study.toPath(), "{}".getBytes());
        app.onConfigurationDownloaded();
        MainApp.dataProvider.initApiClient();
        MainApp.studyManager.saveSession(MainApp.dataProvider.signIn("alex", "2468", "en-US", "US", false).blockingGet().body());
        Profile profile = new Profile();
        ParticipantMeta meta = new ParticipantMeta();
        meta.birthDate = "1980-03-07";
        meta.gender = "woman";
        profile.setParticipantMeta(meta);
        PreferenceStore.put(PreferenceKeys.PROFILE, profile);
        DeviceManager.putInReach(null);

        TaskSchedule schedule = new TaskSchedule();
        schedule.taskId = "T-SPIRO";
        schedule.taskTitle = "Lung Function";
        schedule.taskType = "activity";
        schedule.taskClassName = "MirSpirometerFVC";
        Intent intent = SpirometerActivity.newIntent(app, TaskProvider.loadTask(app, schedule));
        controller = Robolectric.buildActivity(SpirometerActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        DeviceManager.putInReach(null);
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View step() {
        ViewGroup container = activity.findViewById(org.talberia.backbone.R.id.rsb_content_container);
        return container.getChildAt(0);
    }

    private void click(int id) {
        step().findViewById(id).performClick();
        idle();
    }

    /** Patient details as the profile prefills them, plus what the participant types and picks. */
    private void fillPatientInfo(String height, String weight) {
        assertTrue(step() instanceof PatientInfoStepLayout);
        ((EditText) step().findViewById(R.id.height_et)).setText(height);
        ((EditText) step().findViewById(R.id.weight_et)).setText(weight);
        click(R.id.ethnicity_et);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
    }

    private void toSearching() {
        fillPatientInfo("172", "64");
        click(R.id.next_btn);
        assertTrue(step() instanceof VideoStepLayout);
        click(R.id.next_btn);
        assertTrue(step() instanceof SearchingDeviceStepLayout);
    }

    @Test
    public void blowIsReceivedShownAndHandedBack() {
        Device spirometer = new Device("Spirobank Smart");
        toSearching();
        DeviceManager.putInReach(spirometer);
        idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);

        Device.Results reading = new Device.Results();
        reading.pefCLs = 812;
        reading.fev1CL = 341;
        reading.fvcCL = 402;
        reading.qualityMessage = "Good blow";
        spirometer.blow(100, new float[]{40, 85, 100}, reading);
        idle();
        assertEquals("Good blow", ((TextView) step().findViewById(R.id.blow)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(step() instanceof ReadingReceivedStepLayout);
        click(R.id.btn_next);
        assertTrue(step() instanceof ThankYouStepLayout);
        click(R.id.btDone);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaskResult result = (TaskResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT);
        Map<String, Object> patient = (Map<String, Object>) result.getStepResult(SpirometerTask.PATIENT_INFO).getResult();
        assertEquals("172", patient.get("height"));
        assertEquals("P-1001", patient.get("patient_id"));
        String blow = (String) result.getStepResult(SpirometerTask.FVC_TEST).getResult();
        SpiroReading stored = new Gson().fromJson(blow, SpiroReading.class);
        assertEquals("Good blow", stored.qualityMessage);
        assertTrue(blow.contains("812"));
        assertNotNull(MainApp.studyManager.getActivityHelpers().get("T-SPIRO"));
    }

    @Test
    public void goingBackToTheBlowBlowsAgainAndKeepsBothReadings() {
        Device spirometer = new Device("Spirobank Smart");
        toSearching();
        DeviceManager.putInReach(spirometer);
        idle();
        Device.Results first = new Device.Results();
        first.qualityMessage = "Blow harder";
        spirometer.blow(100, new float[]{60}, first);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(step() instanceof ReadingReceivedStepLayout);

        activity.onBackPressed();
        idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);
        assertEquals(activity.getString(R.string.blow_again), ((TextView) step().findViewById(R.id.blow)).getText().toString());
        Device.Results second = new Device.Results();
        second.qualityMessage = "Good blow";
        spirometer.blow(100, new float[]{100}, second);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(step() instanceof ReadingReceivedStepLayout);
        click(R.id.btn_next);
        click(R.id.btDone);

        TaskResult result = (TaskResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT);
        String[] blows = ((String) result.getStepResult(SpirometerTask.FVC_TEST).getResult()).split("\\|");
        assertEquals(2, blows.length);
        assertEquals("Blow harder", new Gson().fromJson(blows[0], SpiroReading.class).qualityMessage);
        assertEquals("Good blow", new Gson().fromJson(blows[1], SpiroReading.class).qualityMessage);
    }

    @Test
    public void patientInfoWithAFieldLeftEmptyIsNotAccepted() {
        fillPatientInfo("172", "");
        click(R.id.next_btn);
        assertTrue(step() instanceof PatientInfoStepLayout);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fill_in_all_fields), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void patientInfoIsShownAgainWhenGoingBack() {
        fillPatientInfo("172", "64");
        click(R.id.next_btn);
        activity.onBackPressed();
        idle();
        assertTrue(step() instanceof PatientInfoStepLayout);
        assertEquals("64", ((EditText) step().findViewById(R.id.weight_et)).getText().toString());
        assertFalse(((EditText) step().findViewById(R.id.dob_et)).getText().toString().isEmpty());
    }

    @Test
    public void deviceNotFoundWithinTheTimeOutIsLookedForAgain() {
        toSearching();
        shadowOf(Looper.getMainLooper()).idleFor(SpirometerActivity.SEARCH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertNotNull(notFound);
        assertTrue(notFound.isShowing());
        assertTrue(step() instanceof SearchingDeviceStepLayout);

        DeviceManager.putInReach(new Device("Spirobank Smart"));
        ((androidx.appcompat.app.AlertDialog) notFound).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);
    }
}
