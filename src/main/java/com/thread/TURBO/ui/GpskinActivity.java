/*
 * Hosts a task while acting as the GpSkinDevice listener. initGpSkin creates the device once and
 * installs a DeviceManager that forwards start and finish calls to it. scanDevice needs initGpSkin
 * to have run first. Each device callback is posted to EventBus, either as a GpSkinCallbacks
 * marker or as the SkinMeasurementResult itself, for the measuring step to receive.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

import gpower.sdk.GpSkinDevice;
import gpower.sdk.SkinMeasurementResult;

/**
 * Runs the GPSkin skin measurement: sets up the sensor for the measuring step, scans for it, and
 * posts what the sensor reports (connected, measuring, the reading or an invalid measurement, done) to the step.
 */
public class GpskinActivity extends ViewTaskActivity implements GpSkinDevice.Listener {
    /**
     * Stays null until initGpSkin runs.
     */
    private GpSkinDevice device;

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, GpskinActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    public void initGpSkin() {
        // Repeated calls reuse the existing device and manager, so one sensor object serves the
        // whole task.
        if (device == null) {
            device = new GpSkinDevice(this);
            deviceManager = new DeviceManager() {
                @Override
                public void startMeasure() {
                    device.startMeasure();
                }

                @Override
                public void finishMeasure() {
                    device.finishMeasure();
                }
            };
        }
        // Set on every call, including calls that reuse an existing device.
        isInitialize = true;
    }

    @Override
    public void scanDevice() {
        // Throws a NullPointerException if initGpSkin has not run, because device is still null.
        device.scan();
    }

    @Override
    public void onConnected() {
        // The connected flag is set before the event is posted, so subscribers reacting to
        // CONNECTED already see it.
        isDeviceConnected = true;
        EventBus.getDefault().post(GpSkinCallbacks.CONNECTED);
    }

    @Override
    public void onMeasureStarted() {
        EventBus.getDefault().post(GpSkinCallbacks.START);
    }

    @Override
    public void onResult(SkinMeasurementResult result) {
        // The result object is posted as it is, so subscribers receive it by its
        // SkinMeasurementResult type rather than by a marker.
        EventBus.getDefault().post(result);
    }

    @Override
    public void onInvalidMeasurement() {
        EventBus.getDefault().post(GpSkinCallbacks.INVALID_MEASUREMENT);
    }

    @Override
    public void onFinished() {
        EventBus.getDefault().post(GpSkinCallbacks.DONE);
    }
}
