/*
 * Builds the two-step skin task in a fixed order: the GPSkin measurement, then the closing screen.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.gpskin.ThankYouStepGpSkin;
import com.thread.TURBO.ui.layout.gpskinsurvey.GpskinStep;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

/** The skin health activity: one GPSkin measurement, then the closing screen. */
public class GpskinTask extends OrderedTask {

    public GpskinTask(Context context, String identifier) {
        super(identifier, new GpskinStep("GpskinStep"), new ThankYouStepGpSkin("ThankYouStepGpSkin"));
        // Index 0 is the measurement step because it is passed first to super; the task title
        // reuses its localized title.
        Step measurement = steps.get(0);
        measurement.formattedTitle = context.getString(R.string.gpskin_title);
        measurement.formattedBody = context.getString(R.string.gpskin_body);
        setTitle(context.getString(R.string.gpskin_title));
    }
}
