/*
 * Shows a fixed instruction screen with a next button. setCallbacks must be called before any
 * click or back press, because both handlers use the callbacks. Next and back both report to the
 * callbacks with a null result. Back returns false, so the host still handles the press.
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

public class HowToTakePhotoLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    private StepCallbacks callbacks;



    public HowToTakePhotoLayoutSkinTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step=step;
        if (result == null) {
            result = new StepResult<>(step);
        }
        // Attaching to this view lets findViewById below locate the next button in the inflated
        // tree.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_how_to_take_photos, this, true);
        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }


    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Unlike the other steps, back sends null, because this class keeps no result field.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {

        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
