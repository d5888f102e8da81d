package com.thread.TURBO.task;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

/**
 * A survey (or ePRO) task. The activity and revision of the survey being answered are kept for
 * the result body (SurveyBody).
 */
public class SurveyTask extends OrderedTask {

    public static String activityId;
    public static String revisionId;

    public SurveyTask(String identifier, Step... steps) {
        super(identifier, steps);
    }
}
