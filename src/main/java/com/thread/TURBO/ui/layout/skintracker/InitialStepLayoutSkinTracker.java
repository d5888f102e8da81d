/*
 * Shows the opening screen of the skin-tracking flow and first clears state left from an earlier
 * run. That state is the stored image preferences, the other stored preferences and the shared
 * savedModels list on PsoriasisSideLayoutSkinTracker. initialize then keeps the step and a result,
 * inflates its layout and wires the next button. Next reports ACTION_NEXT with null, and back
 * reports ACTION_PREV with the kept result and returns false.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class InitialStepLayoutSkinTracker extends RelativeLayout implements StepLayout,View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public InitialStepLayoutSkinTracker(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        Util.removeAllImagePrefs();
        Util.removeAllPrefs();
        // savedModels is reached through the class, so clearing it here empties it for every later
        // screen. The null check covers the case where it was never created.
        if(PsoriasisSideLayoutSkinTracker.savedModels!=null){
            PsoriasisSideLayoutSkinTracker.savedModels.clear();
        }
        this.step=step;
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.result = result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_initial, this, true);
        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Returning false after saving lets the host carry out the back navigation.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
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
