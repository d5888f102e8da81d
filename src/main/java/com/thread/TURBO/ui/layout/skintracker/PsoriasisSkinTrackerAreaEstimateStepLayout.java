/*
 * Shows a step where the user types an estimated percentage of affected skin while a video loads
 * in the background. initialize must run first. It inflates the layout and restores any earlier
 * estimate from the step result. It also schedules the video setup ten seconds later on a Handler,
 * which onDetachedFromWindow cancels. Next stores the typed text and passes the result on with
 * ACTION_NEXT, and back saves the result with ACTION_PREV. A progress overlay fades in at start
 * and fades out once the video is prepared.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.widget.PlayerControlView;

import nc.SkinLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class PsoriasisSkinTrackerAreaEstimateStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener, SkinLayout {
    private final Context context;
    private StepCallbacks callbacks;
    private Step step;
    private StepResult<Object> result;
    private EditText percentageField;
    private PlayerControlView playerControl;

    private View progressView;
    Handler handler;
    Runnable playbackRunnable;

    public PsoriasisSkinTrackerAreaEstimateStepLayout(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public void showLoading() {
        progressView.animate()
                .alpha(1f)
                .withStartAction(this::showProgress);
    }

    @Override
    public void hideLoading() {
        progressView.animate()
                .alpha(0f)
                .withEndAction(this::hideProgress);
    }
    private void showProgress() {
        progressView.setVisibility(VISIBLE);
        progressView.setAlpha(0f);
    }

    private void hideProgress() {
        progressView.setVisibility(GONE);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result means there is no earlier answer, so a fresh StepResult for this step is
        // created for onClick and isBackEventConsumed to write into.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_skintracker_area_estimate, this, true);
        progressView = findViewById(R.id.progress);
        showLoading();
        final VideoView videoView = findViewById(R.id.rl_video_view);
        final Uri videoUri =Uri.parse("https://media-host.example/videos/PercentageLeasion_UpperBodyAndNeck_161221.mp4");
        percentageField = findViewById(R.id.ethnicity_et);
        // Both branches install the same filter, which rejects edits leaving text that is not an
        // integer from 1 to 100; the first branch also puts the saved estimate back into the
        // field.
        if(this.result.getResultForIdentifier("estimatePercentage") != null ) {
            percentageField.setFilters(new InputFilter[]{ new NumberRangeInputFilter("1","100")});
            Applanga.setText(percentageField,String.valueOf(this.result.getResultForIdentifier("estimatePercentage")));
        } else {
            percentageField.setFilters(new InputFilter[]{ new NumberRangeInputFilter("1","100")});
        }
        Button next = findViewById(R.id.next_btn);
        TextView tvAreaTitle = findViewById(R.id.tv_areaTitle);
        next.setOnClickListener(this);
        // Touches are dropped while another window covers this view.
        setFilterTouchesWhenObscured(true);
        handler= new Handler();
        // the video is set up after a delay
        playbackRunnable = new Runnable() {
            @Override
            public void run() {
                if(videoUri != null) {
                    videoView.setVideoPath(String.valueOf(videoUri));
                    playerControl = new PlayerControlView(context);
                    videoView.setMediaController(playerControl.getMediaControllerWrapper());
                    // Once the player reports it is prepared, the controller is notified and the
                    // overlay started by showLoading in initialize is faded out.
                    videoView.setOnPreparedListener(mp -> {
                        playerControl.onVideoPrepared();
                        hideLoading();
                    });
                }
            }
        };
        // The delay is 10000 ms, so the video path is set ten seconds after initialize; the
        // runnable is kept in a field so it can be removed on detach.
        handler.postDelayed(playbackRunnable,10000);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the view leaves the window before the ten seconds pass, the pending setup is dropped
        // and never touches the VideoView.
        if (handler != null && playbackRunnable != null) {
            handler.removeCallbacks(playbackRunnable);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves the current result with ACTION_PREV and returns false, so the event is
        // reported as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input counts as empty: the field gets an error and focus, and nothing is
        // saved. Otherwise the raw text, a String rather than a number, is stored under
        // estimatePercentage.
        if (percentageField.getText().toString().trim().equals("")){
            percentageField.setError(Applanga.getString(getContext(), R.string.estimated_percentage));
            percentageField.requestFocus();
        } else {
            result.setResultForIdentifier("estimatePercentage", percentageField.getText().toString());
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }
}
