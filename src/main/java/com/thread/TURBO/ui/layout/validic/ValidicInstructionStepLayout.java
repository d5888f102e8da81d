/*
 * Shows an instruction screen that offers two paths: connect a device or skip. Connect hands off
 * to the hosting context through connectValidic and does not report to the step callbacks. Skip
 * moves forward with the stored result. host is only set when the context implements ValidicHost,
 * and callbacks must be set before any click or back event.
 */
package com.thread.TURBO.ui.layout.validic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import host.ValidicHost;

public class ValidicInstructionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    private StepCallbacks callbacks;
    private ValidicHost host;
    private StepResult result;

    public ValidicInstructionStepLayout(Context context) {
        super(context);
    }


    public ValidicInstructionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicInstructionStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Unlike the done screens, a created or given result is stored, so that skip can pass a
        // non-null result forward.
        this.result = result == null ? new StepResult(step) : result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_validic_instruction, this, true);

        Button connectBtn = findViewById(R.id.connectBtn);
        TextView skipTV = findViewById(R.id.skipTV);

        skipTV.setOnClickListener(this);
        connectBtn.setOnClickListener(this);

        // The host is taken from the view's context, so the connect button needs an Activity or
        // other context that implements ValidicHost.
        if (getContext() instanceof ValidicHost) {
            host = (ValidicHost) getContext();
        }
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves a backward move and returns false, so the host still handles the back press
        // itself.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Both views share this listener, so the view ID decides which action runs; clicks from
        // any other view do nothing.
        switch (view.getId()) {
            case R.id.connectBtn:
                host.connectValidic();
                break;

            case R.id.skipTV:
                // Skip passes the result on unchanged; nothing on this screen writes a value into
                // it.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
        }

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
