/*
 * Defines the Validic connection steps and picks the path through them from the onboarding flag.
 * When onboarding, the task starts at the instruction step, and back from the app list returns to
 * it. In the profile flow, the task starts at the app list and has nothing before it. From the app
 * list, forward goes to the done or profile-done step; every other step has no forward successor.
 * The four steps are built once per task and found by identifier, and navigation never reads the
 * TaskResult.
 */
package com.thread.TURBO.task;

import com.thread.TURBO.ui.layout.validic.ValadicProfileDoneStepLayout;
import com.thread.TURBO.ui.layout.validic.ValidicDevicesStep;
import com.thread.TURBO.ui.layout.validic.ValidicDoneStepLayout;
import com.thread.TURBO.ui.layout.validic.ValidicInstructionStepLayout;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * Connecting the participant's Validic apps. During onboarding: the instruction (Skip ends the
 * task, Connect opens the app list through the host), the app list, the done screen. From the
 * profile (setOnboarding(false)): the app list, then the profile's done screen.
 */
public class ValidicTask extends Task {

    public static final String INSTRUCTION = "ValidicInstruction";
    public static final String DEVICES = "ValidicDevices";
    public static final String DONE = "ValidicDone";
    public static final String PROFILE_DONE = "ValidicProfileDone";

    /**
     * The three plain steps are built by step(), which only attaches a layout class. The app list
     * has its own step type so that setOnboarding can switch it into the profile flow.
     */
    private final Step instructionStep = step(INSTRUCTION, ValidicInstructionStepLayout.class);
    private final ValidicDevicesStep devicesStep = new ValidicDevicesStep(DEVICES);
    private final Step doneStep = step(DONE, ValidicDoneStepLayout.class);
    private final Step profileDoneStep = step(PROFILE_DONE, ValadicProfileDoneStepLayout.class);
    /**
     * Starts true, so a task whose setOnboarding is never called follows the onboarding path.
     */
    private boolean onboarding = true;

    public ValidicTask(String identifier) {
        super(identifier);
    }

    /**
     * Call this before the first getStepAfterStep(null), because the flag chooses the first step.
     * It also keeps the app-list step's profile flag the inverse of this one.
     */
    public void setOnboarding(boolean onboarding) {
        this.onboarding = onboarding;
        devicesStep.setProfileFlow(!onboarding);
    }

    @Override
    public void validateParameters() {
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        // Linear search over all four steps; an unknown identifier gives null.
        for (Step step : new Step[]{instructionStep, devicesStep, doneStep, profileDoneStep}) {
            if (step.getIdentifier().equals(identifier)) {
                return step;
            }
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        return null;
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step means the task is starting.
        if (step == null) {
            return onboarding ? instructionStep : devicesStep;
        }
        // Only the app list leads forward; instruction, done and profile-done all return null
        // here.
        if (DEVICES.equals(step.getIdentifier())) {
            return onboarding ? doneStep : profileDoneStep;
        }
        return null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        if (step == null) {
            return null;
        }
        switch (step.getIdentifier()) {
            case DEVICES:
                // In the profile flow the app list is the first step, so it has no predecessor.
                return onboarding ? instructionStep : null;
            case DONE:
            case PROFILE_DONE:
                return devicesStep;
            default:
                return null;
        }
    }

    private static Step step(String identifier, Class layoutClass) {
        Step step = new Step(identifier);
        step.setStepLayoutClass(layoutClass);
        return step;
    }
}
