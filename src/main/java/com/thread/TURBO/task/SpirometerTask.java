/*
 * Assembles the spirometer test from a task schedule. The static steps method builds the list, and
 * the constructor hands it to OrderedTask under the schedule's task id, then sets the schedule's
 * title. The public identifier constants name each step, so other code can find a step by id. The
 * blow steps included depend only on the schedule's taskClassName.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.spirometer.PatientInfoStepLayout;
import com.thread.TURBO.ui.layout.spirometer.ReadingReceivedStepLayout;
import com.thread.TURBO.ui.layout.spirometer.SearchingDeviceStepLayout;
import com.thread.TURBO.ui.layout.spirometer.StartFvcTestStepLayout;
import com.thread.TURBO.ui.layout.spirometer.StartPefTestStepLayout;
import com.thread.TURBO.ui.layout.spirometer.ThankYouStep;
import com.thread.TURBO.ui.layout.spirometer.VideoStep;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The spirometer test: patient details, the how-to video, the search for the device, the blow
 * (FVC for "MirSpirometerFVC", PEF/FEV1 for "MirSpirometerFEV1", FVC then PEF/FEV1 for
 * "MirSpirometer"), the reading received and the thank-you screen. Going back to a blow step
 * blows again; its readings are kept side by side.
 */
public class SpirometerTask extends OrderedTask {

    /**
     * Each constant is the identifier its step is built with below; changing one changes what
     * getStepWithIdentifier matches.
     */
    public static final String PATIENT_INFO = "PatientInfo";
    public static final String VIDEO = "Video";
    public static final String SEARCHING_DEVICE = "SearchingDevice";
    public static final String FVC_TEST = "FvcTest";
    public static final String PEF_TEST = "PefTest";
    public static final String READING_RECEIVED = "ReadingReceived";
    public static final String THANK_YOU = "ThankYou";

    public SpirometerTask(Context context, TaskSchedule schedule) {
        // steps is static because it runs inside the super call, before the instance exists.
        super(schedule.taskId, steps(context, schedule).toArray(new Step[0]));
        setTitle(schedule.taskTitle);
    }

    private static List<Step> steps(Context context, TaskSchedule schedule) {
        List<Step> steps = new ArrayList<>();
        steps.add(step(PATIENT_INFO, PatientInfoStepLayout.class));
        // The video URL is read from a string resource with the given context at build time.
        steps.add(new VideoStep(VIDEO, context.getString(R.string.spirometer_video_url)));
        steps.add(step(SEARCHING_DEVICE, SearchingDeviceStepLayout.class));
        // Both tests are negative, so any other class name gets both blow steps, including
        // "MirSpirometer" and a null name. "MirSpirometerFEV1" drops only FVC, giving 6 steps.
        // "MirSpirometerFVC" drops only PEF.
        if (!"MirSpirometerFEV1".equals(schedule.taskClassName)) {
            steps.add(step(FVC_TEST, StartFvcTestStepLayout.class));
        }
        if (!"MirSpirometerFVC".equals(schedule.taskClassName)) {
            steps.add(step(PEF_TEST, StartPefTestStepLayout.class));
        }
        steps.add(step(READING_RECEIVED, ReadingReceivedStepLayout.class));
        // The thank-you step receives the task id of the schedule.
        steps.add(new ThankYouStep(THANK_YOU, schedule.taskId));
        return steps;
    }

    /**
     * The raw Class is stored as the layout of a plain Step; no check is made that it is a layout
     * type.
     */
    private static Step step(String identifier, Class layoutClass) {
        Step step = new Step(identifier);
        step.setStepLayoutClass(layoutClass);
        return step;
    }
}
