/*
 * Shows a completion screen after the device connection steps, with a heading chosen from the data
 * provider's shared connected flag. initialize inflates the done layout, labels the button with
 * the localized "done" string and picks the connected or disconnected heading. The button and the
 * back event both report to the step callbacks with a null result: the button moves forward and
 * back moves backward. setCallbacks has to run before either event, because both use the callbacks
 * field directly.
 */
package com.thread.TURBO.ui.layout.validic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ValadicProfileDoneStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    private StepCallbacks callbacks;

    public ValadicProfileDoneStepLayout(Context context) {
        super(context);
    }

    public ValadicProfileDoneStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValadicProfileDoneStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;

        if (result == null) {
            result = new StepResult(step);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_validic_done, this, true);

        Button nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        // Touches that arrive while another visible window covers this view are dropped, so the
        // Done button cannot be pressed through an overlay.
        setFilterTouchesWhenObscured(true);
        Applanga.setText(nextBtn, Applanga.getString(getResources(), R.string.done));

        TextView headingTV=findViewById(R.id.connect_heading);
        // The flag is read only once, here, so the heading does not change if the flag changes
        // while this screen is showing.
        if (MainApp.dataProvider.isValidicConnected()) {
            Applanga.setText(headingTV, Applanga.getString(getResources(), R.string.sensor_connected));
        } else {
            Applanga.setText(headingTV, Applanga.getString(getResources(), R.string.sensor_disconnected));
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // The step is saved as a backward move first; returning false then lets the host carry on
        // with its own back handling.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Any click that reaches this listener moves forward, because the Done button is the only
        // view it is attached to.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
