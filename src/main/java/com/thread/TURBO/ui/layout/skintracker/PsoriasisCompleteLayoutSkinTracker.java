/*
 * Inflates the closing skin tracker screen into this view and reports only to the step callbacks.
 * The Done button saves the step with ACTION_NEXT, and the back key saves it with ACTION_PREV,
 * each time with no result.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/** Last screen of the skin tracker: Done ends the task. */
public class PsoriasisCompleteLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    private StepCallbacks callbacks;

    public PsoriasisCompleteLayoutSkinTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // attachToRoot true puts the inflated views inside this layout, so the findViewById call
        // below can find the button.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_complete, this, true);
        Button done = findViewById(R.id.next_btn);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // callbacks is null until setCallbacks runs, so it must be set before the first tap.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Returns false after reporting, so the back event is not marked as consumed here.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
