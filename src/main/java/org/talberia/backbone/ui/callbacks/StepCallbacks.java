package org.talberia.backbone.ui.callbacks;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;

/** How a step layout hands its result to the activity that runs the task. */
public interface StepCallbacks {
    int ACTION_PREV = -1;
    int ACTION_NEXT = 1;

    /** Stores result (when not null), then moves by action. */
    void onSaveStep(int action, Step step, StepResult result);
}
