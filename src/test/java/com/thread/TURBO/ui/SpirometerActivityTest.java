/*
 * Drives the spirometer task through patient info, the video, the device search, the blow and the
 * finish, with a Device that the test puts in reach of DeviceManager and then makes blow. The
 * patient info and the readings are then checked in the activity results under
 * SpirometerTask.PATIENT_INFO and SpirometerTask.FVC_TEST. The spirometer field is shared by the
 * helpers and stays in reach across runs within one test, and the @After method takes it out of
 * reach again. The helpers must be called in step order: fillPatientInfo expects the patient info
 * step, pastTheVideo leads to the search, and blow expects the start-test step.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.spirometry.spirobanksmartsdk.Device;
import com.spirometry.spirobanksmartsdk.DeviceManager;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;
import com.thread.TURBO.model.SpiroReading;
import com.thread.TURBO.task.SpirometerTask;
import com.thread.TURBO.ui.layout.spirometer.PatientInfoStepLayout;
import com.thread.TURBO.ui.layout.spirometer.ReadingReceivedStepLayout;
import com.thread.TURBO.ui.layout.spirometer.SearchingDeviceStepLayout;
import com.thread.TURBO.ui.layout.spirometer.StartFvcTestStepLayout;
import com.thread.TURBO.ui.layout.spirometer.VideoStepLayout;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The spirometer task from the "Lung Function" row of the activities tab (MirSpirometerFVC, twice a
 * day), with the stand-in spirometer; P-1001 signed in, born 1980-04-12, a woman.
 */
@RunWith(RobolectricTestRunner.class)
public class SpirometerActivityTest {
    /**
     * Gives each test its own participant and app state; the helpers reach screens and results
     * through it.
     */
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * One device per test instance; putting it in reach is what lets the search step move on.
     */
    private final Device spirometer = new Device("Spirobank Smart");

    @After
    public void outOfReach() {
        // putInReach is a static call, so whatever it holds is not tied to this test instance;
        // clearing it keeps a later test's search from finding this device.
        DeviceManager.putInReach(null);
    }

    /**
     * The first child of the content container is the step layout now shown, and the tests check
     * its class to know which step is on screen.
     */
    private View step() {
        ViewGroup container = participant.top().findViewById(org.talberia.backbone.R.id.rsb_content_container);
        return container.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) participant.view(id)).getText().toString();
    }

    /** Height and weight typed, the first ethnicity picked. */
    private void fillPatientInfo(String height, String weight) throws Exception {
        assertTrue(step() instanceof PatientInfoStepLayout);
        participant.type(R.id.height_et, height);
        participant.type(R.id.weight_et, weight);
        participant.click(R.id.ethnicity_et);
        // Clicking the ethnicity field opens an androidx AlertDialog with a list; it is the latest
        // dialog, and clicking position 0 picks the first option.
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        ParticipantSupport.idle();
    }

    /** On from the patient info, past the video, to the search for the spirometer. */
    private void pastTheVideo() throws Exception {
        participant.click(R.id.next_btn);
        assertTrue(step() instanceof VideoStepLayout);
        participant.click(R.id.next_btn);
    }

    /** The participant blows: the spirometer's quality message is shown, then the reading. */
    private void blow(String quality, int pef) {
        // Of the reading's fields only pefCLs and qualityMessage are checked later, for example
        // 812 and "Good blow" in the first run.
        Device.Results reading = new Device.Results();
        reading.pefCLs = pef;
        reading.qualityMessage = quality;
        spirometer.blow(100, new float[]{40, 85, 100}, reading);
        ParticipantSupport.idle();
        // The quality message appears in the blow text before the step changes, so it is checked
        // first.
        assertEquals(quality, text(R.id.blow));
        // The looper clock is moved on one second before the reading step is checked; the quality
        // message was checked before this, while it still showed.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(step() instanceof ReadingReceivedStepLayout);
    }

    /**
     * btn_next leaves the reading step and btDone ends the run, which is when the results are
     * recorded.
     */
    private void finish() throws Exception {
        participant.click(R.id.btn_next);
        participant.click(R.id.btDone);
    }

    private static String answer(JsonObject result, String step) {
        // toString returns the answer's JSON text, whether the answer is an object or a string, so
        // callers match on substrings.
        return result.getAsJsonObject(step).getAsJsonObject("results").get("answer").toString();
    }

    @Test
    public void eachRunSendsThePatientInfoAndTheBlow() throws Exception {
        participant.signIn();
        participant.openTask("Lung Function");
        // The date of birth and the gender are filled in from the profile, not typed.
        assertEquals("Apr 12, 1980", text(R.id.dob_et)); // from the profile
        assertEquals(participant.app.getString(R.string.female), text(R.id.gender_et));
        fillPatientInfo("172", ""); // the weight forgotten
        participant.click(R.id.next_btn);
        // With the weight empty the step stays on patient info and a dialog shows the
        // fill_in_all_fields text.
        assertTrue(step() instanceof PatientInfoStepLayout);
        assertEquals(participant.app.getString(R.string.fill_in_all_fields),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        participant.type(R.id.weight_et, "."); // a lone decimal point is no weight either
        participant.click(R.id.next_btn);
        assertTrue(step() instanceof PatientInfoStepLayout);
        participant.type(R.id.weight_et, "64");
        pastTheVideo();
        assertTrue(step() instanceof SearchingDeviceStepLayout);
        // The device is put in reach only after the search has started; idling lets the search
        // find it and move on to the start-test step.
        DeviceManager.putInReach(spirometer);
        ParticipantSupport.idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);
        blow("Good blow", 812);
        finish();

        // There is no putInReach here, because the device from the first run is still in reach.
        participant.openTask("Lung Function");
        fillPatientInfo("168", "71");
        pastTheVideo();
        assertTrue(step() instanceof StartFvcTestStepLayout); // found at once, still in reach
        blow("Blow harder", 455);
        finish();

        // The asserts read the two runs in the order they were taken: 172/64 first, then 168/71.
        List<JsonObject> runs = participant.activityResults("T-SPIRO", 2);
        String first = answer(runs.get(0), SpirometerTask.PATIENT_INFO);
        assertTrue(first, first.contains("\"height\":\"172\"") && first.contains("\"weight\":\"64\"")
                && first.contains("\"patient_id\":\"P-1001\"") && first.contains("1980"));
        String second = answer(runs.get(1), SpirometerTask.PATIENT_INFO);
        assertTrue(second, second.contains("\"height\":\"168\"") && second.contains("\"weight\":\"71\""));
        // The FVC answer is a JSON string that Gson maps onto SpiroReading.
        SpiroReading good = new Gson().fromJson(runs.get(0).getAsJsonObject(SpirometerTask.FVC_TEST)
                .getAsJsonObject("results").get("answer").getAsString(), SpiroReading.class);
        assertEquals("Good blow", good.qualityMessage);
        assertTrue(answer(runs.get(0), SpirometerTask.FVC_TEST).contains("812"));
        assertTrue(answer(runs.get(1), SpirometerTask.FVC_TEST).contains("Blow harder"));
    }

    @Test
    public void goingBackKeepsThePatientInfoAndBlowingAgainKeepsBothReadings() throws Exception {
        participant.signIn();
        participant.openTask("Lung Function");
        fillPatientInfo("172", "64");
        participant.click(R.id.next_btn);
        // Back from the video step returns to patient info with the typed weight still in the
        // field.
        participant.top().onBackPressed();
        ParticipantSupport.idle();
        assertEquals("64", ((EditText) step().findViewById(R.id.weight_et)).getText().toString());
        pastTheVideo();
        DeviceManager.putInReach(spirometer);
        ParticipantSupport.idle();
        blow("Blow harder", 300);

        // Back from the reading step returns to the start-test step, which now shows the
        // blow_again text.
        participant.top().onBackPressed();
        ParticipantSupport.idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);
        assertEquals(participant.app.getString(R.string.blow_again), text(R.id.blow));
        blow("Good blow", 700);
        finish();

        // Both blows of the run are joined by "|" in one answer string; the bar is escaped because
        // split takes a regex. The pieces come out in the order the blows were taken.
        String[] blows = participant.activityResults("T-SPIRO", 1).get(0).getAsJsonObject(SpirometerTask.FVC_TEST)
                .getAsJsonObject("results").get("answer").getAsString().split("\\|");
        assertEquals(2, blows.length);
        assertEquals("Blow harder", new Gson().fromJson(blows[0], SpiroReading.class).qualityMessage);
        assertEquals("Good blow", new Gson().fromJson(blows[1], SpiroReading.class).qualityMessage);
    }

    @Test
    public void aSpirometerNotFoundInTimeIsLookedForAgain() throws Exception {
        participant.signIn();
        participant.openTask("Lung Function");
        fillPatientInfo("172", "64");
        pastTheVideo();
        // Moving the clock on by exactly SEARCH_TIMEOUT_MS with no device in reach brings up the
        // not-found dialog, while the search step stays on screen.
        shadowOf(Looper.getMainLooper()).idleFor(SpirometerActivity.SEARCH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        androidx.appcompat.app.AlertDialog notFound = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        assertTrue(step() instanceof SearchingDeviceStepLayout);

        // The device is put in reach before the retry, so the search started by the positive
        // button finds it.
        DeviceManager.putInReach(spirometer);
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        assertTrue(step() instanceof StartFvcTestStepLayout);
    }
}
