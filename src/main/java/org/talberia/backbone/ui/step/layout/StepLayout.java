package org.talberia.backbone.ui.step.layout;

import android.view.View;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;

/** The view of a step; implementations have a public (Context) constructor. */
public interface StepLayout {
    /** result is the one stored for this step earlier in the task, or null. */
    void initialize(Step step, StepResult result);

    View getLayout();

    /** true when the layout handled the Back key itself. */
    boolean isBackEventConsumed();

    void setCallbacks(StepCallbacks callbacks);
}
