/*
 * Builds a survey from a TaskModel and walks it with branching. The constructor turns each
 * question into a step and records its type, plus its rules when advance branching is on.
 * getStepAfterStep first takes ids queued by branching rules, then falls back to list order. Each
 * forward move pushes the step left, and the queue as it was before that step's rules, onto two
 * parallel stacks that getStepBeforeStep pops. A call with a null step resets all of this, so
 * navigation must start with null.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.helper.AdvanceBranchingHelper;
import com.thread.TURBO.helper.BranchingData;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.audioCapture.AudioCaptureStep;
import com.thread.TURBO.ui.layout.gpskinsurvey.GpskinStep;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageCaptureStep;
import com.thread.TURBO.ui.layout.survey.SurveyQuestionStep;

import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A survey: its questions come from the study's task model (tasks/&lt;taskId&gt;.json) and are
 * asked in order, except where a question's branching rules (AdvanceBranchingHelper) send the
 * participant on to the steps its answer names. Back retraces the questions actually shown.
 */
public class SurveyTask extends Task {
    /** The activity and revision of the survey last opened; the survey body is sent with them. */
    public static String activityId;
    public static String revisionId;

    public boolean showDailySummary;
    public boolean prePopulationEnabled;
    public boolean allowSaveProgress;

    /**
     * Questions in model order; the position gives both the progress and the default next step.
     */
    private final ArrayList<Step> steps = new ArrayList<>();
    /**
     * Question id to type, read by answerValues to tell number questions; a duplicate id keeps the
     * last type.
     */
    private final HashMap<String, String> typeMap = new HashMap<>();
    /**
     * Question id to rules, only for questions with advanceBranching set and non-null rules.
     */
    private final HashMap<String, BranchingData> branching = new HashMap<>();
    /**
     * Step ids the branching rules still want shown, consumed from the front by getStepAfterStep.
     */
    private final LinkedList<String> recursiveBranchingSteps = new LinkedList<>();
    /**
     * Ids of the steps left forward, newest first; going back pops from here.
     */
    private final LinkedList<String> shown = new LinkedList<>();
    /**
     * Parallel to shown: for each forward move, a copy of the queue taken before the step's rules
     * ran.
     */
    private final LinkedList<LinkedList<String>> pendingShown = new LinkedList<>();
    private final ArrayList<String> dailySummaryTimes = new ArrayList<>();

    public SurveyTask(Context context, TaskSchedule schedule) {
        // If the model has no title, or the model is null and the other constructor returned
        // before setting one, the schedule's title is used.
        this(schedule.taskId, new ResourceManager.Resource<>(MainApp.resourceManager, 0,
                "tasks/" + schedule.taskId + ".json", TaskModel.class).create(context));
        if (getTitle() == null) {
            setTitle(schedule.taskTitle);
        }
    }

    public SurveyTask(String identifier, TaskModel model) {
        super(identifier);
        // Every construction overwrites both statics. Without a model, or without an activityId in
        // it, the task identifier becomes the activity id.
        activityId = model != null && model.activityId != null ? model.activityId : identifier;
        revisionId = model != null ? model.revisionId : null;
        // A missing model or question list leaves no steps, so getStepAfterStep(null) returns
        // null.
        if (model == null || model.questions == null) {
            return;
        }
        setTitle(model.title);
        for (TaskModel.Question question : model.questions) {
            Step step = createStep(question);
            step.formattedTitle = question.title;
            step.formattedBody = question.body;
            step.optional = question.optional;
            steps.add(step);
            typeMap.put(question.id, question.type);
            // Rules without advanceBranching are ignored, and that question advances in list
            // order.
            if (question.advanceBranching && question.branchingRules != null) {
                branching.put(question.id, new BranchingData(true, question.branchingRules));
            }
        }
    }

    private static Step createStep(TaskModel.Question question) {
        // A question without a type becomes a text question. Any type other than the three capture
        // kinds goes to SurveyQuestionStep with that type string.
        String type = question.type != null ? question.type : SurveyQuestionStep.TEXT;
        switch (type) {
            case "AudioCapture":
                AudioCaptureStep audio = new AudioCaptureStep(question.id);
                audio.setText(question.title);
                audio.setAddMessage(question.addMessage);
                audio.hasMaxTimeLimit = question.hasMaxTimeLimit;
                audio.maxMin = question.maxMin;
                audio.maxSec = question.maxSec;
                audio.isaudioSkippable = question.isaudioSkippable;
                audio.dataconfigurecheck = question.dataconfigurecheck;
                audio.dataEditChecks = question.dataEditChecks;
                return audio;
            case "ImageCapture":
                ImageCaptureStep image = new ImageCaptureStep(question.id);
                image.setText(question.title);
                image.setAddMessage(question.addMessage);
                image.setImage(question.image);
                image.setTemplateImageUrl(question.templateImageUrl);
                image.setDataconfigurecheck(question.dataconfigurecheck);
                image.setDataEditChecks(question.dataEditChecks);
                return image;
            case "GPSkin":
                GpskinStep gpskin = new GpskinStep(question.id);
                gpskin.setImage(question.image);
                gpskin.setAddMessage(question.addMessage);
                return gpskin;
            default:
                SurveyQuestionStep step = new SurveyQuestionStep(question.id, type);
                step.setText(question.title);
                if (question.choices != null) {
                    step.getChoices().addAll(question.choices);
                }
                return step;
        }
    }

    /** The day's completion summary of this survey, shown with a past day's survey. */
    public void setDailySummary(CompletionSummary summary, TaskSchedule schedule) {
        // Clearing first makes a repeated call replace the times rather than append them. A null
        // summary or timestamp list leaves the list empty.
        dailySummaryTimes.clear();
        if (summary != null && summary.timestamps != null) {
            dailySummaryTimes.addAll(summary.timestamps);
        }
    }

    public List<String> getDailySummaryTimes() {
        // The live list is returned, so changes by callers show up here.
        return dailySummaryTimes;
    }

    @Override
    public void validateParameters() {
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        // Linear scan; if two questions share an id, the first one wins.
        for (Step step : steps) {
            if (step.getIdentifier().equals(identifier)) {
                return step;
            }
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Progress is by list position, not by how many steps were shown. With 10 steps, jumping
        // from the 2nd to the 7th shows 7 of 10. An unknown or null step gives indexOf -1, so 0 of
        // 10.
        Step current = step != null ? getStepWithIdentifier(step.getIdentifier()) : null;
        return new TaskProgress(steps.indexOf(current) + 1, steps.size());
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step starts the survey, so history from an earlier run is dropped.
        if (step == null) {
            shown.clear();
            pendingShown.clear();
            recursiveBranchingSteps.clear();
            return steps.isEmpty() ? null : steps.get(0);
        }
        // Saved before this step's rules add to the queue, so going back and forward again applies
        // them to the same queue.
        LinkedList<String> pending = new LinkedList<>(recursiveBranchingSteps);
        BranchingData rules = branching.get(step.getIdentifier());
        Integer[] values = rules != null ? answerValues(step, result) : null;
        if (values != null) {
            // The helper receives the live queue, the rules and the sorted answer values, and may
            // add step ids to the queue.
            AdvanceBranchingHelper.INSTANCE.collectSkipTargets(recursiveBranchingSteps, rules, values);
        }
        Step next = null;
        // Queued ids that name no step are dropped one by one, until a real step is found or the
        // queue is empty.
        while (next == null && !recursiveBranchingSteps.isEmpty()) {
            next = getStepWithIdentifier(recursiveBranchingSteps.poll());
        }
        // With nothing queued, the next step in list order follows. Leaving Q5 of Q1 to Q6 gives
        // Q6; the last step or an unknown step gives null, which ends the survey.
        if (next == null) {
            int index = steps.indexOf(getStepWithIdentifier(step.getIdentifier()));
            next = index >= 0 && index + 1 < steps.size() ? steps.get(index + 1) : null;
        }
        // History is recorded only on a real move, so reaching the end leaves the stacks
        // unchanged.
        if (next != null) {
            shown.push(step.getIdentifier());
            pendingShown.push(pending);
        }
        return next;
    }

    /** The answer as the values the rules compare: the chosen values, or a number answer. */
    private Integer[] answerValues(Step step, TaskResult result) {
        StepResult stepResult = result != null ? result.getStepResult(step.getIdentifier()) : null;
        Object answer = stepResult != null ? stepResult.getResult() : null;
        // A non-empty list whose first element is an Integer counts as chosen values and is sorted
        // by the helper.
        if (answer instanceof List && !((List<?>) answer).isEmpty() && ((List<?>) answer).get(0) instanceof Integer) {
            return AdvanceBranchingHelper.INSTANCE.toSortedIntegerArray(((List<?>) answer).toArray(new Integer[0]));
        }
        // For a number question, the answer's text is parsed and rounded half up: "3.5" gives 4
        // and "2.4" gives 2. Text that does not parse yields null, so no branching happens.
        if (answer != null && AdvanceBranchingHelper.INSTANCE.isNumberQuestion(step, step.getIdentifier(), typeMap)) {
            try {
                return new Integer[]{(int) Math.round(Double.parseDouble(String.valueOf(answer)))};
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // Whatever is queued now is discarded, so the queue matches the moment the previous step
        // was left.
        recursiveBranchingSteps.clear();
        // With no history, as on the first step, there is no previous step.
        if (shown.isEmpty()) {
            return null;
        }
        recursiveBranchingSteps.addAll(pendingShown.pop());
        return getStepWithIdentifier(shown.pop());
    }
}
