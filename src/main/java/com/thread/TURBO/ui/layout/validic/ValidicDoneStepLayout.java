/*
 * Shows the closing screen of the device connection flow, with a heading that says whether a
 * sensor is connected, based on the data provider's shared flag. initialize inflates the done
 * layout, wires the button and picks the heading text once. The button sends a forward save and
 * back sends a backward save, both with a null result to the step callbacks. setCallbacks must be
 * called before either event, since both use the callbacks field without a check.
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

public class ValidicDoneStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {
    private Step step;
    private StepCallbacks callbacks;

    public ValidicDoneStepLayout(Context context) {
        super(context);
    }

    public ValidicDoneStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidicDoneStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        TextView headingTV=findViewById(R.id.connect_heading);
        nextBtn.setOnClickListener(this);

        // Touches that arrive while another visible window covers this view are dropped, so the
        // button cannot be pressed through an overlay.
        setFilterTouchesWhenObscured(true);
        // The flag is read only at initialize, so the heading stays as it was set even if the
        // connection state changes afterwards. The button keeps whatever label the layout gives
        // it.
        if (MainApp.dataProvider.isValidicConnected()) {
            Applanga.setText(headingTV, Applanga.getString(getResources(), R.string.sensor_connected));
        } else {
            Applanga.setText(headingTV, Applanga.getString(getResources(), R.string.sensor_disconnected));
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // The step is saved as a backward move, and returning false lets the host's own back
        // handling continue.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the next button uses this listener, so every click is treated as moving forward.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
