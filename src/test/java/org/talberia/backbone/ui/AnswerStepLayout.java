/*
 * A minimal step layout for tests. The host hands it a step and an earlier result, then its
 * callbacks. answer() writes text into the result and asks the host to go next. A back press asks
 * the host to go back with the same result. The step and result fields are package-private so
 * tests in this package can read them.
 */
package org.talberia.backbone.ui;

import android.content.Context;
import android.widget.FrameLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/** Test step layout: answer() saves a text answer and goes on; Back steps back itself, as most app layouts do. */
public class AnswerStepLayout extends FrameLayout implements StepLayout {
    Step step;
    StepResult<String> result;
    /**
     * The result as passed to initialize, null included, so a test can tell a fresh step from a
     * revisited one.
     */
    StepResult initialResult;
    private StepCallbacks callbacks;

    public AnswerStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.initialResult = result;
        // With no earlier result, a new one is made for the step, so answer() always has a result
        // to fill.
        this.result = result != null ? result : new StepResult<>(step);
    }

    /**
     * Needs setCallbacks first, otherwise callbacks is null and the save call throws.
     */
    void answer(String text) {
        result.setResult(text);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public AnswerStepLayout getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // The layout itself asks the host to go back, passing the current result, yet returns
        // false as if the back event was not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
