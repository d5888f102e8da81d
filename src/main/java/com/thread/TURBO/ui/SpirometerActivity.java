/*
 * Drives a Spirobank spirometer through the steps of the spirometer task. Showing the searching
 * step starts discovery and a 30-second timer. The first device discovered is connected, given any
 * PatientData already received, and the task moves past the searching step. PatientData and
 * TestType events reach this activity through EventBus. A TestType starts a blow, and the device's
 * flow and final results go back out on EventBus as SpiroData and SpiroResult. If the timer fires
 * first, a dialog offers to search again or step back.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.spirometry.spirobanksmartsdk.Device;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PatientData;
import com.thread.TURBO.model.SpiroData;
import com.thread.TURBO.model.SpiroResult;
import com.thread.TURBO.task.SpirometerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.SpiroMeterCallback;

/**
 * Runs the spirometer task and drives the spirometer for its steps: it looks for the device while
 * the searching step shows (offering to look again when none is found within the time-out), hands
 * it the patient details, starts the blow a test step asks for, and posts the flow (SpiroData) and
 * the reading (SpiroResult) to that step.
 */
public class SpirometerActivity extends ViewTaskActivity
        implements SpiroMeterCallback, com.spirometry.spirobanksmartsdk.DeviceManager.DeviceManagerCallback,
        Device.DeviceCallback {

    /**
     * 30,000 ms is 30 seconds of discovery before the "not found" dialog appears.
     */
    public static final long SEARCH_TIMEOUT_MS = 30_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so stopSearch and deviceConnected can remove exactly this pending
     * timeout from the handler.
     */
    private final Runnable searchTimeout = this::onSearchTimedOut;
    private final Gson gson = new Gson();
    /** The SDK's; inside this class the simple name is ViewTaskActivity's DeviceManager. */
    private com.spirometry.spirobanksmartsdk.DeviceManager deviceManager;
    private Device device;
    private PatientData patientData;
    /**
     * Set only while the searching step is shown. It tells deviceConnected which step to leave and
     * tells the timeout which step to go back from.
     */
    private Step searchingStep;
    private AlertDialog notFoundDialog;

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, SpirometerActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's DeviceManager singleton is bound to this activity.
        deviceManager = com.spirometry.spirobanksmartsdk.DeviceManager.getInstance(this);
        registerEvent(this);
    }

    @Override
    protected void onDestroy() {
        // Discovery, a running test and every pending handler message all end with the screen. The
        // last call also drops anything posted through getHandler.
        stopSearch();
        if (device != null) {
            device.stopTest();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A step left before its blow ended stays subscribed; only the shown step hears the device. */
    @Override
    protected void showStep(Step step) {
        // Leaving any step cancels a running search and its timeout and clears searchingStep. A
        // new search starts only if the step being shown is the searching one.
        stopSearch();
        unRegisterAllEvents();
        // Registering this activity again right after the clear keeps its own onEvent handlers
        // receiving PatientData and TestType.
        registerEvent(this);
        super.showStep(step);
        if (SpirometerTask.SEARCHING_DEVICE.equals(step.getIdentifier())) {
            searchingStep = step;
            startSearch();
        }
    }

    @Override
    public Handler getHandler() {
        // This main-looper handler is handed to the task's views, so their posts run on the UI
        // thread and are cleared in onDestroy.
        return handler;
    }

    private void startSearch() {
        handler.postDelayed(searchTimeout, SEARCH_TIMEOUT_MS);
        deviceManager.startDiscovery(this);
    }

    private void stopSearch() {
        handler.removeCallbacks(searchTimeout);
        // deviceManager is null if a step is shown before onCreate has assigned it.
        if (deviceManager != null) {
            deviceManager.stopDiscovery();
        }
        searchingStep = null;
    }

    private void onSearchTimedOut() {
        // The step is captured now because the dialog buttons run later. "Try again" keeps
        // searchingStep set, so a connection after a retry still advances the task.
        Step step = searchingStep;
        deviceManager.stopDiscovery();
        notFoundDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.spirometer_not_found)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, (dialog, which) -> startSearch())
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> onSaveStep(ACTION_PREV, step, null))
                .create();
        notFoundDialog.show();
    }

    @Override
    public void deviceDiscovered(Device found) {
        // Discovery stops at the first device found, so only that one is connected.
        deviceManager.stopDiscovery();
        deviceManager.connect(found, this);
    }

    @Override
    public void deviceConnected(Device connected) {
        // With no searching step, for example after the participant has moved on, the device is
        // still kept but the task is not advanced.
        Step step = searchingStep;
        handler.removeCallbacks(searchTimeout);
        device = connected;
        if (patientData != null) {
            device.setPatient(patientData.getBirthDate(), patientData.getHeight(), patientData.getWeight(),
                    patientData.getGender(), patientData.getEthnicity());
        }
        if (step != null) {
            onSaveStep(ACTION_NEXT, step, null);
        }
    }

    @Subscribe
    public void onEvent(PatientData data) {
        patientData = data;
        // Details can arrive before or after the connection. Both paths call setPatient, so
        // whichever comes second applies them.
        if (device != null && patientData != null) {
            device.setPatient(patientData.getBirthDate(), patientData.getHeight(), patientData.getWeight(),
                    patientData.getGender(), patientData.getEthnicity());
        }
    }

    @Subscribe
    public void onEvent(Device.TestType testType) {
        // A test type that arrives with no connected device is ignored.
        if (device != null) {
            device.startTest(testType, this);
        }
    }

    @Override
    public void flowUpdated(Device from, float target, float actual) {
        // Each flow sample is posted as a target and actual pair for the current test step to
        // draw.
        EventBus.getDefault().post(new SpiroData(target, actual));
    }

    @Override
    public void testFinished(Device from, Device.TestType type, Device.Results results) {
        // The SDK's Results object is serialized to a JSON string with Gson, and that string is
        // what SpiroResult carries.
        EventBus.getDefault().post(new SpiroResult(gson.toJson(results)));
    }
}
