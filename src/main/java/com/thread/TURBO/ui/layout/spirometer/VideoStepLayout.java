/*
 * Expects a VideoStep. initialize casts the step, inflates the layout, binds the Next button and
 * the WebView, and loads the step's URL with JavaScript on and playback allowed without a tap.
 * Next stops loading and saves the step with ACTION_NEXT, and back is not consumed.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Plays the step's instruction video in a WebView; Next moves on without a result.
 */
public class VideoStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    @BindView(R.id.next_btn) Button mBtNext;
    @BindView(R.id.iv_video) WebView webView;

    private Step step;
    private StepCallbacks callbacks;

    public VideoStepLayout(Context context) {
        super(context);
    }

    public VideoStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Binding must come after the inflate into this view, or mBtNext and webView would still
        // be null on the lines below.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_video_step, this, true));
        webView.getSettings().setJavaScriptEnabled(true);
        // With the default true, media on the page waits for a user gesture; false lets it start
        // on load.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The cast throws ClassCastException if this layout is given any step that is not a
        // VideoStep.
        webView.loadUrl(((VideoStep) step).getVideoUrl());
        mBtNext.setOnClickListener(this);
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public void onClick(View view) {
        // Stops any page load still under way before the step is left.
        webView.stopLoading();
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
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
