/*
 * Runs a psoriasis skin-tracker questionnaire as a Task whose step order is worked out at runtime
 * instead of from a fixed list. Each step is built lazily by a private getter, which caches it in
 * a field and sets its title. Some getters also push data for each visit (task result, image path,
 * photo count) into the cached instance every time they are called. getStepAfterStep and
 * getStepBeforeStep switch on identifier strings. Forward branching depends on the first entry of
 * Util.getPrefs() and on the static ViewTaskActivity.skintrackerhelp flag, which routes through a
 * chain of help screens. takeAnotherPhotoCount is state shared by both navigation methods.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.skintracker.ClearNotBlurredSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.EdgeOfLesionSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.HowToTakePhotoSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.InitialStepSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.LowerBodySkinTracker;
import com.thread.TURBO.ui.layout.skintracker.MiddleBodySkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PhotographPsoriasisSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisAreaStepSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisCompleteSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisFinalUploadSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisPhotoPreviewStep;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisPhotoSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSideSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSkinTrackerAreaEstimateStep;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSkinTrackerUploadStep;
import com.thread.TURBO.ui.layout.skintracker.UseNaturalLightSkinTracker;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * PsoriasisSkinTrackerTask
 * This class is used to navigate through the steps for skin tracker.
 * Setting the title for each step
 */

public class PsoriasisSkinTrackerTask extends Task {

    /**
     * Set once from the constructor's identifier, so it always equals the task identifier; it is
     * read through getActivityId.
     */
    private String activityId;

    /**
     * Photo count passed to the photo step. Forward navigation resets it to 1 on leaving the area
     * step or the upload step. Going back from the upload step overwrites it with that step's
     * getTakeAnotherCount().
     */
    int takeAnotherPhotoCount = 1;
    /**
     * The Initial Step SkinTrackerTask Object
     */
    private InitialStepSkinTracker initialStep;

    /**
     * The PsoriasisAreaStepSkinTracker Object
     */
    private PsoriasisAreaStepSkinTracker secondStep;

    /**
     * The AreaEstimateStepSkinTracker Object
     */
    private PsoriasisSkinTrackerAreaEstimateStep thirdStep;

    /**
     * The PhotographPsoriasisSkinTracker Object
     */
    private PhotographPsoriasisSkinTracker fourthStep;

    /**
     * The PsoriasisSideSkinTracker Object
     */
    private PsoriasisSideSkinTracker fifthStep;

    /**
     * The PsoriasisPhotoSkinTracker Object
     */
    private PsoriasisPhotoSkinTracker sixthStep;

    /**
     * The PsoriasisUploadSkinTracker Object
     */
    private PsoriasisSkinTrackerUploadStep seventhStep;

    /**
     * The PsoriasisCompleteSkinTracker Object
     */
    private PsoriasisCompleteSkinTracker eighthStep;

    /**
     * The HowToTakePhotoSkinTracker Object
     */
    private HowToTakePhotoSkinTracker ninethStep;

    /**
     * The PsoriasisPhotoPreviewSkinTracker Object
     */
    private PsoriasisPhotoPreviewStep previewStep;

    /**
     * The UseNaturalLightSkinTracker Object
     */
    private UseNaturalLightSkinTracker tenthStep;

    /**
     * The EdgeOfLesionSkinTracker Object
     */
    private EdgeOfLesionSkinTracker eleventhStep;

    /**
     * The ClearNotBlurredSkinTracker Object
     */
    private ClearNotBlurredSkinTracker twelvethStep;

    /*
     * The final upload step, the 13th step.
     */
    private PsoriasisFinalUploadSkinTracker thirteenStep;

    /**
     * The Middle body step (between upper to Lower body) for Psoriasis assessment
     */
    private MiddleBodySkinTracker fourteenthStep;

    /**
     * The Lower body step for Psoriasis assessment
     */
    private LowerBodySkinTracker fifteenthStep;

    /**
     * Creates a new task with a specified identifier
     *
     * @param identifier a unique string which identifies the task
     */
    public PsoriasisSkinTrackerTask(Context context, String identifier) {
        // The context parameter is neither stored nor used; only the identifier reaches the base
        // Task.
        super(identifier);

        activityId = identifier;
    }


    private Step getInitialStep() {

        // Lazy creation: later calls return the same instance, so a step keeps its own state
        // across forward and back navigation. The identifier string passed here must match the
        // case labels in the switches below.
        if (initialStep == null) {
            initialStep = new InitialStepSkinTracker("InitialStepSkinTracker");
            initialStep.setStepTitle(getSkinTrackerTitle());
        }
        return initialStep;
    }

    private Step getPsoriasisAreaStep(TaskResult result) {
        if (secondStep == null) {
            secondStep = new PsoriasisAreaStepSkinTracker("PsoriasisAreaStepSkinTracker");
            secondStep.setStepTitle(getSkinTrackerTitle());
        }
        // Unlike the title, these setters run on every call, so the cached step always holds the
        // TaskResult from the current navigation call.
        secondStep.setTask(this);
        secondStep.setTaskResult(result);
        return secondStep;
    }

    private Step getUploadStep(String imagePath) {
        if (seventhStep == null) {
            seventhStep = new PsoriasisSkinTrackerUploadStep("PsoriasisUploadSkinTracker");
            seventhStep.setStepTitle(getSkinTrackerTitle());
            // The task reference is set only once at creation, but the image path below is
            // replaced on every call. Whichever path the caller passes becomes the one this single
            // upload instance uses.
            seventhStep.setTask(this);
        }
        // Back navigation from the complete step passes the literal "noImagePath" here rather than
        // a real file path.
        seventhStep.setImagePath(imagePath);
        return seventhStep;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * Reached after the area step when the first saved preference is the upper-body answer; its
     * forward exit is the photograph step.
     */
    private Step getAreaEstimateStep() {
        if (thirdStep == null) {
            thirdStep = new PsoriasisSkinTrackerAreaEstimateStep("AreaEstimateStepSkinTracker");
            thirdStep.setStepTitle(getSkinTrackerTitle());
        }

        return thirdStep;
    }

    private Step getPhotographStep() {
        if (fourthStep == null) {
            fourthStep = new PhotographPsoriasisSkinTracker("PhotographPsoriasisSkinTracker");
            fourthStep.setStepTitle(getSkinTrackerTitle());
        }
        return fourthStep;
    }

    private Step getSideStep() {
        if (fifthStep == null) {
            fifthStep = new PsoriasisSideSkinTracker("PsoriasisSideSkinTracker");
            fifthStep.setStepTitle(getSkinTrackerTitle());
        }
        return fifthStep;
    }


    /**
     * The count is reapplied on every call, including calls for an existing instance. Both forward
     * navigation and back navigation from the preview or upload steps can change what the photo
     * step shows.
     */
    private Step getPhotoStep(int photoCount) {
        if (sixthStep == null) {
            sixthStep = new PsoriasisPhotoSkinTracker("PsoriasisPhotoSkinTracker");
            sixthStep.setStepTitle(getSkinTrackerTitle());
        }
        sixthStep.setPhotoCount(photoCount);
        return sixthStep;
    }

    private Step getCompleteStep() {
        if (eighthStep == null) {
            eighthStep = new PsoriasisCompleteSkinTracker("PsoriasisCompleteSkinTracker");
            eighthStep.setStepTitle(getSkinTrackerTitle());
        }
        return eighthStep;
    }

    /**
     * Returns an Android string resource id, not text; setStepTitle receives the int.
     */
    private int getSkinTrackerTitle() {
        return R.string.skin_tracker_activity;
    }

    /**
     * The help chain (how-to, natural light, edge of lesion, clear not blurred) uses the
     * take_photos_of_skin title instead of the shared skin tracker title.
     */
    private Step getHowToTakePhotoStep() {
        if (ninethStep == null) {
            ninethStep = new HowToTakePhotoSkinTracker("HowToTakePhotoSkinTracker");
            ninethStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return ninethStep;
    }

    private Step getPhotoPreviewStep(String imagePath) {
        if (previewStep == null) {
            previewStep = new PsoriasisPhotoPreviewStep("PsoriasisPhotoPreviewSkinTracker");
            previewStep.setStepTitle(getSkinTrackerTitle());
        }
        // Refreshed per call, so the preview shows the path from the photo step result, or "" when
        // going back from an upload step that has no IMAGE_PATH.
        previewStep.setImagePath(imagePath);
        return previewStep;
    }

    private Step getNaturalLightStep() {
        if (tenthStep == null) {
            tenthStep = new UseNaturalLightSkinTracker("UseNaturalLightSkinTracker");
            tenthStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return tenthStep;
    }

    private Step getEdgeOfLesionStep() {
        if (eleventhStep == null) {
            eleventhStep = new EdgeOfLesionSkinTracker("EdgeOfLesionSkinTracker");
            eleventhStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return eleventhStep;
    }

    private Step getClearNotBlurredStep() {
        if (twelvethStep == null) {
            // This identifier is "ClearNotBlurred", not the class name; the switches in this class
            // test that exact string.
            twelvethStep = new ClearNotBlurredSkinTracker("ClearNotBlurred");
            twelvethStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return twelvethStep;
    }

    /**
     * The middle-body and lower-body steps both lead forward to the photograph step and back to
     * the area step.
     */
    private Step getMiddleBodyStep() {
        if (fourteenthStep == null) {
            fourteenthStep = new MiddleBodySkinTracker("MiddleBodyLayoutSkinTracker");
            fourteenthStep.setStepTitle(getSkinTrackerTitle());
        }

        return fourteenthStep;
    }

    private Step getLowerBodyStep() {
        if (fifteenthStep == null) {
            fifteenthStep = new LowerBodySkinTracker("LowerBodyLayoutSkinTracker");
            fifteenthStep.setStepTitle(getSkinTrackerTitle());
        }

        return fifteenthStep;
    }
    /**
     * Validates the parameters of the task to make sure that a valid state or configuration is possible if
     * any error is detected this method should throw an exception. This task has nothing to validate.
     */
    @Override
    public void validateParameters() {
    }

    /**
     * Not used by this task; always returns null.
     *
     * @param identifier the unique identifier of a step
     * @return null
     */
    @Override
    public Step getStepWithIdentifier(String identifier) {
        return null;
    }

    /**
     * Gets the position of the current step out of the 15 skin tracker steps,
     * 0 when the step is null or unknown
     */
    @Override
    public Task.TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Stays 0 for a null step or an identifier not listed below.
        int currentStepNumber = 0;
        if (step != null) {
            // Positions are fixed per identifier and do not follow the order in which steps are
            // visited. For example, the upload step reports 7 even though it is reached after the
            // preview step, which reports 9.
            switch (step.getIdentifier()) {
                case "PsoriasisUploadSkinTracker":
                    currentStepNumber = 7;
                    break;
                case "PsoriasisSideSkinTracker":
                    currentStepNumber = 5;
                    break;
                case "MiddleBodyLayoutSkinTracker":
                    currentStepNumber = 14;
                    break;
                case "AreaEstimateStepSkinTracker":
                    currentStepNumber = 3;
                    break;
                case "UseNaturalLightSkinTracker":
                    currentStepNumber = 11;
                    break;
                case "PsoriasisAreaStepSkinTracker":
                    currentStepNumber = 2;
                    break;
                case "HowToTakePhotoSkinTracker":
                    currentStepNumber = 10;
                    break;
                case "PsoriasisPhotoPreviewSkinTracker":
                    currentStepNumber = 9;
                    break;
                case "PhotographPsoriasisSkinTracker":
                    currentStepNumber = 4;
                    break;
                case "PsoriasisCompleteSkinTracker":
                    currentStepNumber = 8;
                    break;
                case "PsoriasisPhotoSkinTracker":
                    currentStepNumber = 6;
                    break;
                case "InitialStepSkinTracker":
                    currentStepNumber = 1;
                    break;
                case "ClearNotBlurred":
                    currentStepNumber = 13;
                    break;
                case "LowerBodyLayoutSkinTracker":
                    currentStepNumber = 15;
                    break;
                case "EdgeOfLesionSkinTracker":
                    currentStepNumber = 12;
                    break;
                default:
                    currentStepNumber = 0;
                    break;
            }
        }
        // The total is always 15, so a null or unknown step gives a progress of 0 of 15.
        return new Task.TaskProgress(currentStepNumber, 15);
    }

    /**
     * Gets the step that follows the given step
     * Return null if the step is the last Step
     *
     * @return the step after the given step
     */
    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step means the task is starting, so the initial step is returned.
        Step nextStep = null;
        if (step == null) {
            nextStep = getInitialStep();
        } else {
            // While this static flag is set, only the help-chain routes below apply. Any other
            // identifier yields null here.
            if (ViewTaskActivity.skintrackerhelp) {
                switch (step.getIdentifier()) {
                    case "EdgeOfLesionSkinTracker":
                        nextStep = getClearNotBlurredStep();
                        break;

                    case "UseNaturalLightSkinTracker":
                        nextStep = getEdgeOfLesionStep();
                        break;

                    case "ClearNotBlurred":
                        // The flag is cleared before returning to the photograph step. If it
                        // stayed set, the next forward move from the photograph step would enter
                        // the help chain again instead of going to the side step.
                        ViewTaskActivity.skintrackerhelp = false;
                        nextStep = getPhotographStep();
                        break;

                    case "HowToTakePhotoSkinTracker":
                        nextStep = getNaturalLightStep();
                        break;

                    // Entry into the help chain: photograph, how-to, natural light, edge of
                    // lesion, clear not blurred, then back to photograph.
                    case "PhotographPsoriasisSkinTracker":
                        nextStep = getHowToTakePhotoStep();
                }
            } else {
                // Normal flow: initial, area, then a region screen, then photograph, side, photo,
                // preview and upload.
                switch (step.getIdentifier()) {
                    case "InitialStepSkinTracker":
                        nextStep = getPsoriasisAreaStep(result);
                        break;
                    case "PhotographPsoriasisSkinTracker":
                        nextStep = getSideStep();
                        break;
                    case "AreaEstimateStepSkinTracker":
                        nextStep = getPhotographStep();
                        break;
                    case "LowerBodyLayoutSkinTracker":
                        nextStep = getPhotographStep();
                        break;
                    case "MiddleBodyLayoutSkinTracker":
                        nextStep = getPhotographStep();
                        break;
                    case "PsoriasisAreaStepSkinTracker":
                        // Choosing a body area starts a new photo sequence, so the count goes back
                        // to 1.
                        takeAnotherPhotoCount = 1;
                        // The first saved preference picks the region screen. "Upper body and
                        // neck" leads to area estimate, "Shoulders, arms and hands" to middle
                        // body, and "Lower body, legs and feet" to lower body; the comparison
                        // ignores case. A null list, an empty list or any other value leaves
                        // nextStep null.
                        ArrayList<String> prefsAll = Util.getPrefs();
                        if (prefsAll != null && prefsAll.size() > 0) {
                            if (prefsAll.get(0).equalsIgnoreCase("Upper body and neck")) {
                                nextStep = getAreaEstimateStep();
                            } else if (prefsAll.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                                nextStep = getMiddleBodyStep();
                            } else if (prefsAll.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                                nextStep = getLowerBodyStep();
                            }
                        }
                        // The "no psoriasis" answer is checked last and sends the user straight to
                        // the complete step.
                        if (prefsAll != null && prefsAll.size() > 0 && prefsAll.get(0).equalsIgnoreCase("I don't have any psoriasis right now")) {
                            nextStep = getCompleteStep();
                        }
                        break;
                    case "PsoriasisSideSkinTracker":
                        nextStep = getPhotoStep(takeAnotherPhotoCount);
                        break;
                    case "PsoriasisPhotoSkinTracker":
                        // The photo step's own result supplies the captured file path. Without an
                        // IMAGE_PATH entry, nextStep stays null.
                        StepResult photoStepResult = result.getStepResult(step.getIdentifier());
                        if (photoStepResult.getResultForIdentifier("IMAGE_PATH") != null) {

                            // The stored result object is turned into a String with toString and
                            // handed to the preview step.
                            String imagePath = photoStepResult.getResultForIdentifier("IMAGE_PATH").toString();

                            nextStep = getPhotoPreviewStep(imagePath);
                        }
                        break;
                    case "PsoriasisPhotoPreviewSkinTracker":
                        // The preview step's confirmed IMAGE_PATH becomes the upload step's path;
                        // if it is absent, nextStep stays null.
                        StepResult previewStepResult = result.getStepResult(step.getIdentifier());
                        if (previewStepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                            String previewImagePath = previewStepResult.getResultForIdentifier("IMAGE_PATH").toString();
                            nextStep = getUploadStep(previewImagePath);
                        }
                        break;
                    case "PsoriasisUploadSkinTracker":
                        // Finishing an upload resets the count before the next region is chosen.
                        takeAnotherPhotoCount = 1;
                        // After an upload, a first preference of shoulders or lower body jumps to
                        // that region screen. A null or empty list goes to the complete step. A
                        // non-empty list with any other first value, such as the upper-body
                        // answer, leaves nextStep null.
                        ArrayList<String> prefs = Util.getPrefs();
                        if (prefs != null && prefs.size() > 0) {
                            if (prefs.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                                nextStep = getMiddleBodyStep();
                            } else if (prefs.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                                nextStep = getLowerBodyStep();
                            }
                        } else {
                            nextStep = getCompleteStep();
                        }
                        break;
                    case "PsoriasisFinalSkinTracker":
                        nextStep = getCompleteStep();
                        break;
                }
            }
        }
        return nextStep;
    }

    /**
     * Gets the step that is prior to the given step
     * Return null if the step is the first Step
     *
     * @return the step before the given step
     */
    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {

        // Expects a non-null step: step.getIdentifier() is called directly, with no null check as
        // in getStepAfterStep.
        Step previousStep = null;

        switch (step.getIdentifier()) {
            case "EdgeOfLesionSkinTracker":
                previousStep = getNaturalLightStep();
                break;

            case "ClearNotBlurred":
                previousStep = getEdgeOfLesionStep();
                break;

            case "HowToTakePhotoSkinTracker":
                previousStep = getPhotographStep();
                break;

            case "UseNaturalLightSkinTracker":
                previousStep = getHowToTakePhotoStep();
                break;

            case "PhotographPsoriasisSkinTracker":
                // Mirrors the forward branching from the area step to decide which region screen
                // came before the photograph step. An empty list or an unmatched value returns the
                // photograph step itself. isEmpty is called without a null check, so this branch
                // relies on getPrefs returning a list.
                ArrayList<String> prefsUpper = Util.getPrefs();
                if (prefsUpper.isEmpty()) {
                    previousStep = getPhotographStep();
                } else if (prefsUpper.get(0).equalsIgnoreCase("Upper body and neck")) {
                    previousStep = getAreaEstimateStep();
                } else if (prefsUpper.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                    previousStep = getMiddleBodyStep();
                } else if (prefsUpper.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                    previousStep = getLowerBodyStep();
                } else {
                    previousStep = getPhotographStep();
                }
                break;

            // The region screens below (area estimate, lower body, middle body) all lead back to
            // the area step, which also receives the current result.
            case "PsoriasisAreaStepSkinTracker":
                previousStep = getInitialStep();
                break;

            case "AreaEstimateStepSkinTracker":
                previousStep = getPsoriasisAreaStep(result);
                break;

            case "LowerBodyLayoutSkinTracker":
                previousStep = getPsoriasisAreaStep(result);
                break;

            case "PsoriasisPhotoSkinTracker":
                previousStep = getSideStep();
                break;

            case "PsoriasisSideSkinTracker":
                previousStep = getPhotographStep();
                break;

            case "MiddleBodyLayoutSkinTracker":
                previousStep = getPsoriasisAreaStep(result);
                break;

            case "PsoriasisPhotoPreviewSkinTracker":
                // Going back from preview reuses the current count, so the photo step shows the
                // same number it had when the photo was taken.
                previousStep = getPhotoStep(takeAnotherPhotoCount);
                break;
            case "PsoriasisUploadSkinTracker":
                // The cast relies on this identifier being used only by
                // PsoriasisSkinTrackerUploadStep instances, as in getUploadStep.
                PsoriasisSkinTrackerUploadStep uploadStep = (PsoriasisSkinTrackerUploadStep) step;

                // The count is read from the upload step before the target is chosen, so whichever
                // step comes next sees the updated number.
                takeAnotherPhotoCount = uploadStep.getTakeAnotherCount();
                // When the upload step's takeAnother field is set, back leads to the photo step
                // for a new capture. Otherwise it returns to the preview, using the upload step's
                // own IMAGE_PATH result, or "" when absent.
                if (uploadStep.takeAnother) {
                    previousStep = getPhotoStep(takeAnotherPhotoCount);
                } else {
                    StepResult previewStepResult = result.getStepResult(step.getIdentifier());
                    String previewImagePath = "";
                    if (previewStepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                        previewImagePath = previewStepResult.getResultForIdentifier("IMAGE_PATH").toString();
                    }
                    previousStep = getPhotoPreviewStep(previewImagePath);
                }
                break;

            case "PsoriasisCompleteSkinTracker":
                // A MAIN_IDENT step result decides the target: with it, back returns to the area
                // step. Without it, or when result is null, back returns to the upload step with
                // the literal "noImagePath" path.
                if (result != null && result.getStepResult("MAIN_IDENT") != null) {//Back from Main screen
                    previousStep = getPsoriasisAreaStep(result);
                } else {//Back from survey
                    previousStep = getUploadStep("noImagePath");
                }
                break;
        }
        // Null for any identifier not listed, including the initial step, which has no
        // predecessor.
        return previousStep;
    }
}
