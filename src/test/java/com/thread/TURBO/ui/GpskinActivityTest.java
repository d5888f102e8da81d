/*
 * Takes a skin measurement from its task row with Bluetooth switched on, failing first and then
 * succeeding. The static GpSkinDevice.nextReading decides what the sensor returns. A null reading
 * must bring the invalid-measurement dialog and keep the next button hidden. Setting a real
 * reading and answering the dialog's positive button measures again. The reading then reaches the
 * server nested inside the task's answer JSON.
 */
package com.thread.TURBO.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.thread.TURBO.ParticipantSupport;
import com.thread.TURBO.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import gpower.sdk.GpSkinDevice;
import gpower.sdk.SkinMeasurementResult;

/** The skin health measurement from its row on the activities tab, with the GPSkin sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpskinActivityTest {
    @Rule
    public ParticipantSupport participant = new ParticipantSupport();
    /**
     * The field's value is captured when the test instance is built, before any test changes it.
     */
    private final SkinMeasurementResult sensorDefault = GpSkinDevice.nextReading;

    /**
     * nextReading is static, so without this reset a changed reading would carry over to later
     * tests in the same JVM.
     */
    @After
    public void sensorAsItWas() {
        GpSkinDevice.nextReading = sensorDefault;
    }

    @Test
    public void anInvalidMeasurementIsTakenAgainAndTheReadingReachesTheServer() throws Exception {
        participant.signIn();
        // Switches on the shadow Bluetooth adapter, on which the sensor steps depend.
        shadowOf(participant.app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        GpSkinDevice.nextReading = null; // the sensor lifted too early
        participant.openTask("Skin Health Measurement");
        // Advances the main looper's clock by five seconds so the delayed connect and measure
        // steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // connected, held to the skin, measured
        AlertDialog invalid = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(participant.app.getString(R.string.label_gpskin_invalid_measurement), shadowOf(invalid).getTitle().toString());
        // assertNotEquals allows the button to be either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, participant.view(R.id.next_btn_survey).getVisibility());

        GpSkinDevice.nextReading = new SkinMeasurementResult(57.5, 14.25, 31.6, 38);
        // The new reading is set before the retry is clicked, so the second measurement uses it.
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ParticipantSupport.idle();
        participant.click(R.id.next_btn_survey);
        participant.click(R.id.next_btn);

        // Takes the first result of task T-GPSKIN. The GpskinStep answer is itself a JSON string,
        // so it is parsed a second time below.
        String answer = participant.activityResults("T-GPSKIN", 1).get(0).getAsJsonObject("GpskinStep")
                .getAsJsonObject("results").get("answer").getAsString();
        JsonArray attributes = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("gpskin")
                .getAsJsonObject("result").getAsJsonArray("attributes");
        // Humidity is given as the integer 38, and getAsDouble renders it as 38.0.
        assertEquals("[SCH 57.5, TEWL 14.25, Temperature 31.6, Humidity 38.0]", describe(attributes));
    }

    /**
     * Builds "[name value, name value]" from the attribute objects: each item after the first is
     * preceded by ", " and the closing bracket is added at the end; an empty array gives "]".
     */
    private static String describe(JsonArray attributes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < attributes.size(); i++) {
            text.append(i == 0 ? "[" : ", ").append(attributes.get(i).getAsJsonObject().get("name").getAsString())
                    .append(' ').append(attributes.get(i).getAsJsonObject().get("value").getAsDouble());
        }
        return text.append(']').toString();
    }
}
