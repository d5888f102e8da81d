/*
 * Runs five fixed steps with hand-written navigation. The constructor builds one instance of each
 * step, and the instances are reused for the task's life. Both navigation methods switch on step
 * identifiers. Only the move from the photo step to the preview copies the photo's IMAGE_PATH
 * result into the preview step. After a retake, the preview therefore shows the new path once the
 * participant moves forward again.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionCompleteStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionImagePreviewStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionInitialStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionPhotoStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionUploadStep;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * The target lesion: intro, photo (with the last outline), preview with retakes, upload,
 * complete. A retake goes back from the preview to the photo; the preview shows the path the
 * photo step stored.
 */
public class TargetLesionTask extends Task {
    /**
     * The switch cases match these ids, so each must equal the identifier its step is built with.
     */
    static final String INITIAL = "TargetLesionInitialStep";
    static final String PHOTO = "TargetLesionPhotoStep";
    static final String PREVIEW = "TargetLesionImagePreviewStep";
    static final String UPLOAD = "TargetLesionUploadStep";
    static final String COMPLETE = "TargetLesionCompleteStep";

    private final Step initialStep;
    private final Step photoStep;
    private final TargetLesionImagePreviewStep previewStep;
    private final Step uploadStep;
    private final Step completeStep;

    public TargetLesionTask(Context context, String identifier) {
        super(identifier);
        initialStep = new TargetLesionInitialStep(INITIAL);
        photoStep = new TargetLesionPhotoStep(PHOTO);
        previewStep = new TargetLesionImagePreviewStep(PREVIEW);
        uploadStep = new TargetLesionUploadStep(UPLOAD, new TargetLesionUploadStep.UploadConfig(null));
        completeStep = new TargetLesionCompleteStep(COMPLETE);
        // All five steps carry the same activity title.
        for (Step step : new Step[]{initialStep, photoStep, previewStep, uploadStep, completeStep}) {
            step.setStepTitle(R.string.target_lesion_activity);
        }
    }

    @Override
    public void validateParameters() {
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        for (Step step : new Step[]{initialStep, photoStep, previewStep, uploadStep, completeStep}) {
            if (step.getIdentifier().equals(identifier)) {
                return step;
            }
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Progress is by fixed position: the preview is always 3 of 5, however many retakes were
        // made. A null or unknown step gives 0 of 5.
        String[] order = {INITIAL, PHOTO, PREVIEW, UPLOAD, COMPLETE};
        for (int i = 0; i < order.length; i++) {
            if (step != null && order[i].equals(step.getIdentifier())) {
                return new TaskProgress(i + 1, order.length);
            }
        }
        return new TaskProgress(0, order.length);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step starts the task at the intro.
        if (step == null) {
            return initialStep;
        }
        switch (step.getIdentifier()) {
            case INITIAL:
                return photoStep;
            case PHOTO:
                // Without a stored IMAGE_PATH in the photo step's result, the next step is null,
                // so the chain does not reach the preview.
                StepResult photo = result.getStepResult(PHOTO);
                if (photo == null || photo.getResultForIdentifier("IMAGE_PATH") == null) {
                    return null;
                }
                // The path's string form is stored on the shared preview instance; a later photo
                // overwrites it.
                previewStep.setImagePath(photo.getResultForIdentifier("IMAGE_PATH").toString());
                return previewStep;
            case PREVIEW:
                return uploadStep;
            case UPLOAD:
                return completeStep;
            // COMPLETE and any unknown id have no next step.
            default:
                return null;
        }
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // The back chain mirrors the forward one; back from PREVIEW to PHOTO is the retake.
        // INITIAL and unknown ids give null.
        switch (step.getIdentifier()) {
            case PHOTO:
                return initialStep;
            case PREVIEW:
                return photoStep;
            case UPLOAD:
                return previewStep;
            case COMPLETE:
                return uploadStep;
            default:
                return null;
        }
    }
}
