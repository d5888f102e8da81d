package com.thread.TURBO.ui;

import static com.thread.TURBO.ui.StudyTaskRule.click;
import static com.thread.TURBO.ui.StudyTaskRule.result;
import static com.thread.TURBO.ui.StudyTaskRule.schedule;
import static com.thread.TURBO.ui.StudyTaskRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talberia.backbone.task.Task;

import java.time.Duration;

import gpower.sdk.GpSkinDevice;
import gpower.sdk.SkinMeasurementResult;

/** The skin health activity with the GPSkin sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpskinActivityTest {
    @Rule
    public StudyTaskRule study = new StudyTaskRule();

    private Activity start() throws Exception {
        BluetoothManager bluetooth = (BluetoothManager) study.app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        Task task = TaskProvider.loadTask(study.app, schedule("T-GPSKIN", "activity", "Skin Health Activity"));
        Activity activity = Robolectric.buildActivity(GpskinActivity.class, GpskinActivity.newIntent(study.app, task)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // connected, held to the skin, measured
        return activity;
    }

    @Test
    public void anInvalidMeasurementIsOfferedAgain() throws Exception {
        SkinMeasurementResult reading = GpSkinDevice.nextReading;
        GpSkinDevice.nextReading = null;
        try {
            Activity activity = start();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.label_gpskin_invalid_measurement), shadowOf(dialog).getTitle().toString());
            assertTrue(shown(activity).findViewById(R.id.next_btn_survey).getVisibility() != View.VISIBLE);

            GpSkinDevice.nextReading = reading;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, shown(activity).findViewById(R.id.next_btn_survey).getVisibility());
        } finally {
            GpSkinDevice.nextReading = reading;
        }
    }

    @Test
    public void measurementIsTakenFromTheSensorAndHandedBack() throws Exception {
        Activity activity = start();
        assertEquals(View.VISIBLE, shown(activity).findViewById(R.id.next_btn_survey).getVisibility());
        click(activity, R.id.next_btn_survey);
        click(activity, R.id.next_btn);

        assertTrue(activity.isFinishing());
        JsonObject gpskin = JsonParser.parseString(String.valueOf(result(activity).getStepResult("GpskinStep").getResult()))
                .getAsJsonObject().getAsJsonObject("gpskin");
        JsonArray attributes = gpskin.getAsJsonObject("result").getAsJsonArray("attributes");
        assertEquals("SCH", attributes.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(42.0, attributes.get(0).getAsJsonObject().get("value").getAsDouble(), 0.001);
        assertEquals(4, attributes.size());
    }
}
