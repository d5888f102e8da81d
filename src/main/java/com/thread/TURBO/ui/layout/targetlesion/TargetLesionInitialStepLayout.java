/*
 * Shows the introductory help screen of the target-lesion flow and moves forward or back through
 * the host's callbacks without recording a result. Each time it is initialized it sets the preview
 * step's take-another counter to zero, so a new pass through the flow counts its retakes from
 * scratch.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class TargetLesionInitialStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private Step step;
    private StepCallbacks callbacks;

    public TargetLesionInitialStepLayout(Context context) {
        super(context);
    }

    public TargetLesionInitialStepLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    public TargetLesionInitialStepLayout(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        TargetLesionImagePreviewStepLayout.Companion.setTakeAnotherCount(0);
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_help_target_lesion_light, this, true);
        Button nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        // Reports the back event as not consumed after asking the host to move back with no
        // result.
        return false;
    }

    @Override
    public void onClick(View view) {
        // A click on the Next button, the only view given this listener, advances with a null
        // result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
