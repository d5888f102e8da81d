/*
 * Inflates the searching screen, binds its sync icon through ButterKnife and spins the icon in an
 * endless loop while the screen is shown. The back key is not consumed here.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Shown while the host looks for the spirometer; the host moves on once the device is connected.
 */
public class SearchingDeviceStepLayout extends RelativeLayout implements StepLayout {

    @BindView(R.id.iv_syncing) ImageView mIvSync;

    private StepCallbacks callbacks;

    public SearchingDeviceStepLayout(Context context) {
        super(context);
    }

    public SearchingDeviceStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Binding has to follow the inflate with attachToRoot true, because mIvSync only exists
        // once the layout is inside this view; starting the animation before that would hit a null
        // field.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_searching_device, this, true));
        // Both pivots are 0.5 of the icon's own size, so the icon turns about its centre instead
        // of its top-left corner.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn from 0 to 360 degrees takes 1500 ms. The linear interpolator keeps the
        // speed even, so the repeats join without slowing at each turn.
        rotation.setDuration(1500);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        mIvSync.startAnimation(rotation);
        // Drops touches while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
