/*
 * Shows the closing screen of a step flow. initialize inflates the thank-you layout into this view
 * and wires its next button. The next button and the back action both report to the StepCallbacks
 * given through setCallbacks, and neither attaches a result. setCallbacks must run before any
 * click or back event, because both paths call the stored callbacks directly.
 */
package com.thread.TURBO.ui.layout.gpskin;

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

public class ThankYouStepLayoutGpSkin extends RelativeLayout implements StepLayout, View.OnClickListener
{

    /**
     * Step received in initialize and passed back unchanged in every onSaveStep call.
     */
    private Step step;

    private StepCallbacks callbacks;

    public ThankYouStepLayoutGpSkin(Context context)
    {
        super(context);
    }

    public ThankYouStepLayoutGpSkin(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ThankYouStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        this.step = step;

        if (result == null)
        {
            result = new StepResult<>(step);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this view as the parent with attach set to true makes the inflated views its
        // children, so findViewById below can find next_btn.
        inflater.inflate(R.layout.layout_gpskin_thankyou, this, true);

        Button button = findViewById(R.id.next_btn);
        button.setOnClickListener(this);

        // Touches are discarded while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed()
    {
        // Reports a move to the previous step, then returns false so the back event is not treated
        // as consumed here.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v)
    {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
