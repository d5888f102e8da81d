/*
 * Collects an estimated percentage for one body area next to a guide video and reports it through
 * the step callbacks. initialize stores the step and a result, inflates the layout and fades in a
 * progress view. It also fills the field from any saved estimatePercentage and posts a
 * VideoStartTask to run after ten seconds. When that task runs it loads the video and attaches
 * controls, and the prepared callback fades the progress view away. Detaching from the window
 * cancels a task that is still pending, and next requires non-blank input before saving.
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

import progress.ProgressFader;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class MiddleBodyLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener, ProgressFader {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private EditText percentageInput;
    private final Context context;
    private View progressView;
    private PlayerControlView playerControls;
    /**
     * Bound to the Looper of the thread that runs initialize, so the posted task can safely touch
     * the VideoView.
     */
    Handler handler;
    /**
     * Stored so the same Runnable instance can be removed in onDetachedFromWindow.
     */
    Runnable playbackRunnable;

    public MiddleBodyLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    private void hideProgress() {
        // GONE removes the view from layout once the fade-out has finished.
        progressView.setVisibility(View.GONE);
    }

    private void showProgress() {
        // Setting alpha to 0 here means the fade-in always begins from transparent, even if the
        // view was left partly faded.
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0.0f);
    }

    @Override
    public void fadeInProgress() {
        // The animation begins on its own, and showProgress runs as it starts.
        progressView.animate()
                .alpha(1.0f)
                .withStartAction(this::showProgress);
    }

    @Override
    public void fadeOutProgress() {
        // The view is hidden only in the end action, after alpha reaches 0, so the fade stays
        // visible.
        progressView.animate()
                .alpha(0.0f)
                .withEndAction(this::hideProgress);
    }



    @Override
    public void initialize(Step step, StepResult result) {
        this.step=step;
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.result = result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skin_tracker_middle_body, this, true);
        progressView = findViewById(R.id.progress);
        fadeInProgress();
        VideoView videoView = findViewById(R.id.rl_video_view);
        Uri videoUri =
                Uri.parse("https://media.example/videos/PercentageLeasion_ArmsAndHands_161221.mp4");

        percentageInput =
                (EditText) findViewById(R.id.ethnicity_et);
        // An estimate already present in the result is written back into the field as text.
        if(result.getResultForIdentifier("estimatePercentage")!=null){
            Applanga.setText(percentageInput, String.valueOf(result.getResultForIdentifier("estimatePercentage")));
        }
        // This call discards any filters set on the field before, including a length limit from
        // the layout.
        percentageInput.setFilters(new InputFilter[]{new NumberRangeInputFilter("1","100")});
        Button nextBtn = findViewById(R.id.next_btn);
        TextView tv_label = findViewById(R.id.tv_areaTitle);
        nextBtn.setOnClickListener(this);
        // The view drops touch events while another visible window obscures it.
        setFilterTouchesWhenObscured(true);

        handler = new Handler();
        playbackRunnable = new MiddleBodyLayoutSkinTracker.VideoStartTask(videoUri,videoView);
        // Runs 10000 ms after initialize. The progress view set up above covers the time until the
        // video is prepared.
        handler.postDelayed(playbackRunnable, 10000);

    }

    // Loads the video into the view and hides the progress once it is prepared
    private class VideoStartTask implements Runnable {
        Uri videoUri;
        VideoView videoView;
        VideoStartTask(Uri videoUri,VideoView videoView){
            this.videoUri = videoUri;
            this.videoView = videoView;
        }
        @Override
        public void run() {
            if(videoUri!=null){
                videoView.setVideoPath(String.valueOf(videoUri));
                playerControls = new PlayerControlView(context);
                videoView.setMediaController(playerControls.getMediaControllerWrapper());
                // This fires asynchronously when the video can play, which is the point the
                // controls are updated and the progress fades out.
                videoView.setOnPreparedListener(mp -> {
                    playerControls.onVideoPrepared();
                    fadeOutProgress();
                });

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Guards against a detach before initialize has created the handler and task. A task that
        // has already run is unaffected.
        if (handler != null && playbackRunnable != null) {
            handler.removeCallbacks(playbackRunnable);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void onClick(View view) {

        // Whitespace-only input counts as empty: it shows an error, focuses the field and does not
        // report to the callbacks.
        if(percentageInput.getText().toString().trim().equals("")){
            percentageInput.setError(Applanga.getString(getContext(), R.string.estimated_percentage));
            percentageInput.requestFocus();
        }else{
            // Saved as text under estimatePercentage, the key initialize looks up to refill the
            // field.
            result.setResultForIdentifier("estimatePercentage", percentageInput.getText().toString());
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
