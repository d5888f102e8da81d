/*
 * Collects a spoken or typed answer and returns it through StepCallbacks as a list of AudioModel
 * entries. initialize and onEvent call initViews, which shows the recording panel or, without
 * audio permission, only the text panel. startRecording writes a .3gp file to the external cache
 * and starts two things: a countdown that caps the take's length, and a thread that posts
 * updateAmplitudeLevel to the UI handler every 100 ms to drive a six-bar meter. stopRecording
 * undoes this and appends the file to the adapter's list. The record button's label tells onClick
 * whether to start, stop or save, and NOT_BLANK edit checks guard empty answers.
 */
package com.thread.TURBO.ui.layout.audioCapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;

import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.AudioModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.videoCapture.VideoActionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.StepHelper;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

/**
 * A StepLayout view that handles clicks on its own widgets and is passed as the listener argument
 * to AudioRecordingAdapter, through which setPreviewState reaches it.
 */
@SuppressWarnings({"unchecked", "MissingPermission"})
public class AudioCaptureStepLayout extends LinearLayout
        implements StepLayout, View.OnClickListener, VideoActionListener {
    // The mic icon plus six meter bars. updateLevelColors tints the bars from the first upward in
    // colorPrimary and the rest in gray, and resetLevelColors grays them all.
    ImageView micIcon, levelBar1, levelBar2, levelBar3, levelBar4, levelBar5, levelBar6;
    // The background amplitude poller. Non-null means the loop is running, and the loop's own
    // condition reads this field, which stopUpdateLoop sets to null.
    Thread pollingThread;
    // recordButton's visible label carries the recording state: onClick compares it with the
    // localized record and next strings to decide what a press does.
    Button recordButton, recordComButton;
    // Whole minutes of the current take. formatElapsedTime carries seconds into it and
    // stopRecording resets it to 0.
    int minutes;
    // Non-null from startRecording until stopRecording. getAmplitude, isBackEventConsumed, onClick
    // and stopRecording test it to know whether a take is live.
    MediaRecorder recorder;
    AudioRecordingAdapter adapter;
    // Path of the take most recently started. stopRecording reads it to build the AudioModel for
    // the list.
    String outputPath = null;
    // Shared with AudioRecordingAdapter and handed out as the step result, so each change here
    // needs notifyDataSetChanged to keep the list on screen matching. Holds audio entries, or a
    // single text entry after saveTextResponse.
    ArrayList<AudioModel> recordings = new ArrayList<>();
    LinearLayout audioLayout;
    // True while the adapter reports a preview in progress. The record-another handler refuses to
    // start a new take while it is set.
    boolean previewing = false;
    CountDownTimer countDownTimer;
    // titleComView and subTitleComView receive the same plain-text title and body as titleView and
    // subTitleView, on the typed-answer panel.
    TextView timerView,
            recordAgainView,
            titleView,
            titleComView,
            subTitleView,
            subTitleComView,
            backView,
            skipQuestionView,
            skipQuestionComView,
            textResponseView;
    // The typed answer. A non-empty value is saved by saveTextResponse; an empty one triggers the
    // edit checks or an inline error.
    EditText responseEditText;
    // completionLayout holds the typed-answer panel and mainLayout the recorder. Each handler that
    // switches panels shows one and hides the other.
    ConstraintLayout completionLayout, mainLayout;
    RecyclerView recordingList;
    AudioCaptureStep step;
    // Static, so one smoothed value is shared by every instance and carried over from one take to
    // the next. getAmplitudeEMA updates it on each poll.
    @SuppressWarnings("FieldCanBeLocal")
    private static double amplitudeEma = 0;
    // Output variables
    StepCallbacks callbacks;
    // The result passed to initialize, or a fresh one. Earlier answers are restored from it and
    // soft data checks are attached to it. The back path and the soft-check Continue button save
    // this object.
    StepResult<Object> stepResult;
    ViewTaskActivity viewTaskActivity;
    // Pop-up carrying the step's message. It is rebuilt on every record-button press, but shown
    // only while messageShown is still false.
    public Dialog popupDialog;

    // The step's message, copied only when the step enables messages. onClick turns null into an
    // empty string before building the pop-up.
    String message;

    // Elapsed seconds. It starts at -1 because each tick increments before formatting, so the
    // first tick reads 00:00.
    int seconds = -1;
    // Created with the looper of the thread that builds the view, so runnables posted from the
    // polling thread run on the thread that owns the views.
    final Handler handler = new Handler();
    // messageEnabled comes from the step, and messageShown limits the pop-up to the first record
    // press of this layout.
    boolean messageEnabled = false;
    boolean messageShown = false;
    // The limit quoted in the time-limit dialog. initViews sets it from the step, or to 5 and 0
    // when the step has no limit.
    int maxMinutes = 0;
    int maxSeconds = 0;
    // Countdown length. It stays at 300000 ms unless the step sets a limit; for example, 2 min 30
    // s becomes (2*60+30)*1000 = 150000.
    long maxDurationMillis = 5 * 60 * 1000; // 5 minutes
    // When true, an empty answer is judged by the NOT_BLANK flags instead of the plain toast or
    // inline error.
    boolean dataConfigureCheck = false;

    // The raw edit checks from the step. parseDataChecks picks out the NOT_BLANK ones.
    List<DataEditChecks> dataEditChecks = null;

    // Follows the last SOFT NOT_BLANK check and is true when that check's value is empty. onClick
    // then shows a continue-anyway dialog.
    private boolean softNotBlank = false;

    // Same rule for HARD checks. It is tested before softNotBlank, and its dialog only has OK, so
    // nothing is saved.
    private boolean hardNotBlank = false;

    // Matching soft and hard checks, in the order parsed. showSoftCheckDialog takes the id of the
    // first soft one.
    private List<DataEditChecks> softChecks = new ArrayList<>();
    private List<DataEditChecks> hardChecks = new ArrayList<>();
    // Data-check records attached to stepResult; showSoftCheckDialog appends one per call.
    public List<Datacheck> dataChecks = new ArrayList<>();

    // Posted to handler by the polling thread so the meter is redrawn on the UI thread.
    final Runnable updateRunnable =
            new Runnable() {
                @Override
                public void run() {
                    updateAmplitudeLevel();
                }
            };

    // Each constructor casts the context to ViewTaskActivity. The view therefore needs that
    // activity as its context, and any other context throws ClassCastException.
    public AudioCaptureStepLayout(Context context) {
        super(context);
        this.viewTaskActivity = (ViewTaskActivity) context;
    }

    public AudioCaptureStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewTaskActivity = (ViewTaskActivity) context;
    }

    public AudioCaptureStepLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewTaskActivity = (ViewTaskActivity) context;
    }

    // True between recorder.start and stopRecording. updateLevelColors grays the meter whenever it
    // is false, which also covers amplitude posts still queued after a stop.
    boolean recording = false;

    private void startRecording() {
        // A random file name per take, so earlier takes in the cache dir are not overwritten and
        // each becomes its own list entry.
        String uniqueFileName = UUID.randomUUID().toString();
        outputPath = viewTaskActivity.getExternalCacheDir().getAbsolutePath() + "/" + uniqueFileName + ".3gp";
        recorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format before the
        // output file and encoder. The result is AAC at 32000 bit/s in a 3GPP container.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(32000);
        // Only the mic and the first bar turn colorPrimary here; the poller lights the rest as the
        // level rises.
        micIcon.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        levelBar1.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        // The countdown starts before prepare and start, so the time limit and the mm:ss display
        // count from this point.
        startCountdown();
        timerView.setVisibility(View.VISIBLE);
        // prepare must come before start. An IOException here is only printed.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();
        // Set after start and before the poller runs, so the first meter update is not grayed out
        // by updateLevelColors.
        recording = true;
        startUpdateLoop();
    }

    // Creates at most one polling thread; a call while one exists does nothing. The thread sleeps
    // 100 ms, posts updateRunnable, and repeats while the field is non-null. An interrupt only
    // cuts the current sleep short, and the post still follows.
    private void startUpdateLoop() {
        if (pollingThread == null) {
            pollingThread =
                    new Thread() {
                        @Override
                        public void run() {
                            while (pollingThread != null) {
                                try {
                                    // Update amplitude 10x per second
                                    Thread.sleep(100);
                                } catch (InterruptedException ex) {

                                }
                                // Views may only be changed on the UI thread, so the update is
                                // posted to handler instead of being run on this thread.
                                handler.post(updateRunnable);
                            }
                        }
                    };
            pollingThread.start();
        }
    }

    // Grays all six bars and the mic. It runs when the poll loop stops and whenever a meter update
    // arrives while not recording.
    private void resetLevelColors() {
        levelBar1.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
        levelBar2.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                PorterDuff.Mode.SRC_IN);
        levelBar3.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                PorterDuff.Mode.SRC_IN);
        levelBar4.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                PorterDuff.Mode.SRC_IN);
        levelBar5.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                PorterDuff.Mode.SRC_IN);
        levelBar6.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                PorterDuff.Mode.SRC_IN);
        micIcon.setColorFilter(
                ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots), PorterDuff.Mode.SRC_IN);
    }

    // Maps a level to lit bars: up to 1 lights bar 1, up to 2 lights bars 1–2, and so on, up to 6
    // for all six. A level of 0 still lights bar 1, and a level above 6 matches no branch, leaving
    // the bars as they were. For example, 2.5 lights bars 1 to 3.
    private void updateLevelColors(double level) {
        if (level <= 1) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
        } else if (level <= 2) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
        } else if (level <= 3) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
        } else if (level <= 4) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
        } else if (level <= 5) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.gray_colors_dots),
                    PorterDuff.Mode.SRC_IN);
        } else if (level <= 6) {
            levelBar1.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar2.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar3.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar4.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar5.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
            levelBar6.setColorFilter(
                    ContextCompat.getColor(viewTaskActivity, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN);
        }

        // Runs after the tinting, so a post that was queued before stopRecording still ends with a
        // gray meter.
        if (!recording) {
            resetLevelColors();
        }
    }

    // fileTag is not used; only the flag is kept, for the record-another handler.
    @Override
    public void setPreviewState(int fileTag, boolean previewing) {
        this.previewing = previewing;
    }

    /*
   Get the signal level from the mic
    */
    public double getAmplitude() {
        // MediaRecorder.getMaxAmplitude returns the peak sampled since its previous call, so each
        // 100 ms poll sees that window's peak. The result is 0 when no recorder exists.
        if (recorder != null) return recorder.getMaxAmplitude();
        else return 0;
    }

    /***
     * Apply exponential smoothing to the signal level from the mic
     * 
     * @return smoothed signal level
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Weights the new reading 0.6 and the history 0.4. Starting from 0, two readings of 10000
        // give 6000 and then 6000 + 0.4*6000 = 8400, so the meter climbs over a few polls instead
        // of jumping.
        amplitudeEma = 0.6 * amp + 0.4 * amplitudeEma;
        return amplitudeEma;
    }

    /**
     * @return The step the layout should represent.
     */
    public Step getStep() {
        return step;
    }

    /**
     * Called by {@link org.talberia.backbone.ui.ViewTaskActivity} to initialize this {@link
     * StepLayout}.
     *
     * <p>Unless {@link StepLayout#getLayout()} is null it needs to call LayoutInflater.inflate(0,
     * this, true) to match expected super behavior.
     *
     * <p>The initialize method should consume the StepResult here such that StepResults from future
     * runs of the step do not contain old results
     *
     * @param step step object
     * @param result result object
     */
    @Override
    public void initialize(Step step, StepResult result) {
        // The step must be an AudioCaptureStep; the cast throws otherwise.
        this.step = (AudioCaptureStep) step;
        // A missing result becomes an empty one, so later code can restore from and attach to
        // stepResult without null checks.
        stepResult = (result == null) ? new StepResult<>(step) : result;
        if (this.step.isMessageEnabled()) {
            messageEnabled = this.step.isMessageEnabled();
            message = step.getAddMessage();
        }
        // When the activity asks to skip, nothing is inflated. After 100 ms the flag is cleared
        // and the step is saved forward with a null result.
        if (viewTaskActivity.isSkip) {
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            viewTaskActivity.isSkip = false;

                            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                        }
                    },
                    100);
        } else {
            // Inflates into this view. The three containers are looked up here because initViews
            // reads them.
            LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_capture, this, true);
            audioLayout = findViewById(R.id.ll_audio);
            completionLayout = findViewById(R.id.rlCompletion);
            mainLayout = findViewById(R.id.rlMain);
            // This first initViews runs with the recorder visible, so all views exist before the
            // permission branches below, which may call it again.
            initViews(true);
            // Stored outcome of the last permission event. It defaults to true, so a first visit
            // aims for the recorder.
            boolean record_audio_permission =
                    PreferenceStore.getPreferences(true)
                            .getBoolean("isAudioPerGrant", true);
            if (record_audio_permission) {
                // Clears earlier subscribers and registers this layout, so string events reach
                // onEvent.
                viewTaskActivity.unRegisterAllEvents();
                viewTaskActivity.registerEvent(this);
                // With permission, the recorder panel is rebuilt unless a PIN is pending. Without
                // it, checkPermissionAudio is called again with true.
                if (viewTaskActivity.checkPermissionAudio(false)) {
                    if(!viewTaskActivity.isPinRequested) {
                        initViews(true);
                    }
                } else viewTaskActivity.checkPermissionAudio(true);
            } else {
                // Permission was refused before. Without it now, only the text panel is shown; if
                // it has been granted since, the recorder returns unless a PIN is pending.
                viewTaskActivity.unRegisterAllEvents();
                viewTaskActivity.registerEvent(this);
                if (!viewTaskActivity.checkPermissionAudio(false)) {
                    initViews(false);
                } else {
                    if(!viewTaskActivity.isPinRequested) {
                        initViews(true);
                    }
                }
            }
        }
    }

    /***
     * The containing ViewTaskActivity has its onBackPressed() method called.  If the layout wants
     * to consume the back event it should return true, else it should return false.
     *
     * @return true if the backPress should be consumed, otherwise false.
     */
    @Override
    public boolean isBackEventConsumed() {
        // Flags back navigation for the activity and ends any live take, which adds its file to
        // the list. It then saves stepResult as it stands with ACTION_PREV and returns false, so
        // the activity continues its own back handling.
        viewTaskActivity.isFromBack = true;
        if (recorder != null) {
            stopRecording();
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    // Finds every view, wires listeners, fills texts and sets the time limit. It also restores
    // earlier answers and applies the skip, permission and lock rules. It can run several times
    // from initialize and onEvent, so each run re-finds the views and rebuilds the adapter.
    // Passing showViews false leaves only the typed-answer panel.
    public void initViews(boolean showViews) {
        audioLayout.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tvTitle);
        titleComView = findViewById(R.id.tvTitleCom);
        subTitleView = findViewById(R.id.tvSubTitle);
        subTitleComView = findViewById(R.id.tvSubTitleCom);
        timerView = findViewById(R.id.tvTimer);
        backView = findViewById(R.id.tvBack);
        backView.setOnClickListener(this);
        responseEditText = findViewById(R.id.etResponse);
        recordComButton = findViewById(R.id.btnRecordCom);
        skipQuestionView = findViewById(R.id.tv_skip_question);
        textResponseView = findViewById(R.id.tvTextResp);
        skipQuestionComView = findViewById(R.id.tv_skip_questionCom);
        recordComButton.setOnClickListener(this);
        skipQuestionView.setOnClickListener(this);
        textResponseView.setOnClickListener(this);
        skipQuestionComView.setOnClickListener(this);
        Applanga.setText(titleView,
                Html.fromHtml(step.formattedTitle).toString().trim());
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        subTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        // With a limit, the countdown gets (min*60+sec)*1000 ms. Without one, only the numbers for
        // the dialog text are set, and maxDurationMillis keeps its value.
        if (step.hasMaxTimeLimit) {
            maxMinutes = step.maxMin;
            maxSeconds = step.maxSec;
            maxDurationMillis = (maxMinutes * 60L + maxSeconds) * 1000L;
        } else {
            maxMinutes = 5;
            maxSeconds = 0;
        }

        // Title and body are HTML. They are reduced to plain text, trimmed and set on both panels,
        // and links turn blue when the text contains a URL.
        if (step.formattedTitle != null) {
            Applanga.setText(titleView,
                    (step.formattedTitle.length() > 0)
                            ? Html.fromHtml(step.formattedTitle).toString().trim()
                            : "");

            if (!TextUtils.isEmpty(step.formattedTitle)) {
                if (StepHelper.isTextContainsUrl(step.formattedTitle)) {
                    titleView.setLinkTextColor(Color.BLUE);
                }
            }

            Applanga.setText(titleComView,
                    (step.formattedTitle.length() > 0)
                            ? Html.fromHtml(step.formattedTitle).toString().trim()
                            : "");
        }

        if (step.formattedBody != null) {
            Applanga.setText(subTitleView,
                    (step.formattedBody.length() > 0)
                            ? Html.fromHtml(step.formattedBody).toString().trim()
                            : "");

            if (!TextUtils.isEmpty(step.formattedBody)) {
                if (StepHelper.isTextContainsUrl(step.formattedBody)) {
                    subTitleView.setLinkTextColor(Color.BLUE);
                }
            }

            Applanga.setText(subTitleComView,
                    (step.formattedBody.length() > 0)
                            ? Html.fromHtml(step.formattedBody).toString().trim()
                            : "");
        }
        recordButton = findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(this);
        // With translation on, labels come from Applanga keys with the bundled string as fallback.
        // onClick compares the label against the same lookups, so both places must use the same
        // keys.
        if (LanguageConfirmationActivity.isTranslationEnabled()) {
            Applanga.setText(recordButton,
                    Applanga.getString("str_record",
                            Applanga.getString(getResources(), R.string.record)));
        }
        levelBar1 = findViewById(R.id.image1);
        levelBar2 = findViewById(R.id.image2);
        levelBar3 = findViewById(R.id.image3);
        levelBar4 = findViewById(R.id.image4);
        levelBar5 = findViewById(R.id.image5);
        levelBar6 = findViewById(R.id.image6);
        recordAgainView = findViewById(R.id.tvRecordAgain);
        recordAgainView.setOnClickListener(this);
        recordingList = findViewById(R.id.recyclerRecording);
        micIcon = findViewById(R.id.ivMic);
        micIcon.setOnClickListener(this);
        recordingList.setHasFixedSize(true);
        recordingList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AudioRecordingAdapter(getContext(), recordings, this);
        recordingList.setAdapter(adapter);
        // Replaces the listener set above, since a view keeps only one click listener. When the
        // label reads record another, a tap starts a new take (unless a preview is running) and
        // the label becomes Stop; any other label stops the current take.
        recordAgainView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str =
                                recordAgainView.getText().toString();
                        String msg_record_another =
                                Applanga.getString(getResources(), R.string.record_another);

                        if (str.equalsIgnoreCase(LanguageConfirmationActivity.isTranslationEnabled()
                                ? Applanga.getString("record_another", Applanga.getString(getResources(), R.string.record_another))
                                : msg_record_another)) {
                            if (previewing) {
                                Toast.makeText(
                                                viewTaskActivity,
                                                "Please Stop Audio Preview",
                                                Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Applanga.setText(recordAgainView, "Stop");
                                if (LanguageConfirmationActivity.isTranslationEnabled()) {
                                    Applanga.setText(recordAgainView,
                                            Applanga.getString("stop", Applanga.getString(getResources(), R.string.stop)));
                                }
                                startRecording();
                            }
                        } else {
                            stopRecording();
                        }
                    }
                });
        // Restores a previous answer. recordings is cleared first so repeated initViews calls do
        // not duplicate entries. A text entry switches to the typed panel and fills the field,
        // while audio entries go back into the list.
        if (stepResult.getResults().size() > 0) {
            if (stepResult.getResult() != null) {
                recordings.clear();
                ArrayList<AudioModel> previousResults =
                        (ArrayList<AudioModel>) stepResult.getResult();
                for (AudioModel audioModel : previousResults
                                ) {
                    if (audioModel.isTextEnable()) {
                        mainLayout.setVisibility(View.GONE);
                        completionLayout.setVisibility(View.VISIBLE);
                        responseEditText.setFocusable(true);
                        Applanga.setText(responseEditText,
                                "" + audioModel.getText());
                        continue;
                    } else {
                        recordings.add(audioModel);
                    }
                }
                // With restored audio, the buttons go straight to the Record Another / Next state
                // and a new adapter is bound to the refilled list.
                if (recordings.size() > 0) {
                    recordingList.setVisibility(View.VISIBLE);
                    recordAgainView.setVisibility(View.VISIBLE);
                    Applanga.setText(recordAgainView, "Record Another");
                    Applanga.setText(recordButton, "Next");
                    if (LanguageConfirmationActivity.isTranslationEnabled()) {
                        Applanga.setText(recordAgainView,
                                (Applanga.getString("record_another", Applanga.getString(getResources(), R.string.record_another))));
                        Applanga.setText(recordButton,
                                (Applanga.getString("next", Applanga.getString(getResources(), R.string.next))));
                    }
                    adapter = new AudioRecordingAdapter(getContext(), recordings, this);
                    recordingList.setAdapter(adapter);
                }
            }
        }
        // The typed-answer link appears only for steps that allow skipping audio, and the skip
        // links only for optional steps.
        if (step.isaudioSkippable) {
            textResponseView.setVisibility(View.VISIBLE);

        } else {
            textResponseView.setVisibility(View.GONE);
        }
        if (step.isOptional()) {
            skipQuestionView.setVisibility(VISIBLE);
            skipQuestionComView.setVisibility(VISIBLE);
        } else {
            skipQuestionView.setVisibility(View.INVISIBLE);
            skipQuestionComView.setVisibility(GONE);
        }

        // No audio permission: the step is marked audio-skippable and only the typed panel is
        // shown, with no back link to the recorder.
        if (!showViews) {
            step.isaudioSkippable = true;
            backView.setVisibility(View.GONE);
            completionLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }

        // For a locked question, the links, the back link and the text field are disabled.
        if (PinCodeActivity.isDisableQuestion) {
            recordAgainView.setClickable(false);
            backView.setClickable(false);
            skipQuestionView.setClickable(false);
            skipQuestionComView.setClickable(false);
            textResponseView.setClickable(false);
            textResponseView.setClickable(false);
            responseEditText.setEnabled(false);
            recordAgainView.setEnabled(false);
            backView.setEnabled(false);
            skipQuestionView.setEnabled(false);
            skipQuestionComView.setEnabled(false);
            textResponseView.setEnabled(false);
        }
        // Re-read on each initViews so the flags match the current step.
        dataConfigureCheck = step.dataconfigurecheck;
        dataEditChecks = step.dataEditChecks;
        parseDataChecks(dataEditChecks);
    }

    // Picks out checks whose type is NOT_BLANK and whose check is SOFT or HARD, ignoring case. For
    // each kind, the flag follows the last match and is true when that check's value is empty. A
    // null or empty list leaves both flags false.
    private void parseDataChecks(List<DataEditChecks> dataEditChecks) {
        if (dataEditChecks != null && dataEditChecks.size() > 0) {
            for (DataEditChecks editChecks : dataEditChecks) {
                if (editChecks.check.equalsIgnoreCase("SOFT") &&
                        !editChecks.type.isEmpty() &&
                        editChecks.type.equalsIgnoreCase("NOT_BLANK")) {
                    softNotBlank = editChecks.value.isEmpty();
                    softChecks.add(editChecks);
                }
                if (editChecks.check.equalsIgnoreCase("HARD") &&
                        !editChecks.type.isEmpty() &&
                        editChecks.type.equalsIgnoreCase("NOT_BLANK")) {
                    hardNotBlank = editChecks.value.isEmpty();
                    hardChecks.add(editChecks);
                }
            }
        }
    }

    // Carries a full minute when seconds reaches 60, then formats zero-padded mm:ss; for example,
    // minutes 1 and seconds 60 become 02:00. It is called once per tick, right after the
    // increment, so seconds never passes 60.
    public String formatElapsedTime() {
        if (seconds == 60) {
            minutes++;
            seconds = 0;
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Typed-answer submit. Non-empty text is saved. Empty text meets the hard check first,
            // then the soft one; with data checks on but neither flag set, nothing happens.
            case R.id.btnRecordCom:
                if (!responseEditText.getText().toString().isEmpty()) {
                    saveTextResponse();
                } else {
                    if (dataConfigureCheck) {
                        if (hardNotBlank) {
                            showHardCheckDialog(viewTaskActivity);
                        } else if (softNotBlank) {
                            showSoftCheckDialog(viewTaskActivity);
                        }
                    } else {
                        // Without data checks, the field takes focus and shows an inline error
                        // instead.
                        responseEditText.setFocusable(true);
                        responseEditText.setError("Please Enter");
                        responseEditText.setFocusableInTouchMode(true);
                        responseEditText.requestFocus();
                    }
                }
                break;
            // Record button. The first press with a message shows only the pop-up. After that, the
            // label picks the action: record starts a take, next saves (stopping any live take
            // first) or runs the empty checks, and any other label such as Stop ends the take.
            case R.id.btnRecord:
                // This local shadows the message field; null becomes an empty string.
                String message = this.message == null ? "" : this.message;
                popupDialog = ViewUtils.showPopUpDialog(getContext(), message);
                if (messageEnabled && !messageShown) {
                    popupDialog.show();
                    messageShown = true;
                }
                String text = recordButton.getText().toString();
                String str_record = String.valueOf(Applanga.getString(getResources(), R.string.record));
                String str_next = String.valueOf(Applanga.getString(getResources(), R.string.next));
                if (LanguageConfirmationActivity.isTranslationEnabled()) {
                    str_record = Applanga.getString("str_record", Applanga.getString(getResources(), R.string.record));
                    str_next = Applanga.getString("next", Applanga.getString(getResources(), R.string.next));
                }
                // While the pop-up is showing, the press does nothing else, so the user must close
                // it and press again.
                if (!popupDialog.isShowing()) {
                    if (text.equalsIgnoreCase(str_record)) {
                        Applanga.setText(recordButton, R.string.stop);
                        if (LanguageConfirmationActivity.isTranslationEnabled()) {
                            Applanga.setText(recordButton,
                                    (Applanga.getString("stop", Applanga.getString(getResources(), R.string.stop))));
                        }
                        startRecording();
                    } else if (text.equalsIgnoreCase(str_next)) {
                        if (recorder != null) {
                            stopRecording();
                        }
                        // Empty list with data checks: the hard dialog blocks and the soft one
                        // offers Continue, and return leaves onClick. Without data checks, a toast
                        // asks for a recording.
                        if (recordings.size() > 0) {
                            saveRecordings();
                        } else {
                            if (dataConfigureCheck) {
                                if (hardNotBlank) {
                                    showHardCheckDialog(viewTaskActivity);
                                    return;
                                } else if (softNotBlank) {
                                    showSoftCheckDialog(viewTaskActivity);
                                    return;
                                }
                            } else
                                Toast.makeText(
                                        viewTaskActivity,
                                        viewTaskActivity.getText(R.string.str_please_record),
                                        Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        stopRecording();
                    }
                } else {
                    AppLogger.error("dialog", "showing audio");
                }
                break;
            // Returns from the typed panel to the recorder without changing any answer.
            case R.id.tvBack:
                mainLayout.setVisibility(View.VISIBLE);
                completionLayout.setVisibility(View.GONE);
                break;
            case R.id.tvTextResp:
                mainLayout.setVisibility(View.GONE);
                completionLayout.setVisibility(View.VISIBLE);
                responseEditText.setFocusable(true);
                break;
            // Both skip links move on with a null result, so no answer is stored.
            case R.id.tv_skip_question:
            case R.id.tv_skip_questionCom:
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
        }
    }


    // Matches the DialogInterface.OnClickListener signature so it can be passed as a method
    // reference. It saves stepResult, which by then carries the soft data check.
    private void saveStepFromDialog(DialogInterface dialog, int which) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }


    // EventBus subscriber for string events. onDataReady clears the PIN-pending flag. granted and
    // notgranted store the outcome in isAudioPerGrant, which initialize reads next time, and
    // rebuild the views with or without the recorder.
    @Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("onDataReady")) {
            if (viewTaskActivity.isPinRequested) {
                viewTaskActivity.isPinRequested = false;
            }
        }
        if (event.equalsIgnoreCase("onPause")) {
            if (!viewTaskActivity.isDiscarded) {
                AppLogger.error("TAG", "onEvent: on pause");
            }
        }
        if (event.equalsIgnoreCase("granted")) {
            PreferenceStore.getPreferences(true).edit().putBoolean("isAudioPerGrant", true).apply();
            initViews(true);
        } else if (event.equalsIgnoreCase("notgranted")) {
            AppLogger.error("TAG", "onEvent: not grandted");
            PreferenceStore.getPreferences(true).edit().putBoolean("isAudioPerGrant", false).apply();
            initViews(false);
        }
    }

    // Drops text entries, wraps the remaining audio list in a new StepResult and moves forward.
    // The list object itself becomes the result.
    private void saveRecordings() {
        for (AudioModel audioModel : recordings) {
            if (audioModel.isTextEnable()) {
                recordings.remove(audioModel);
            }
        }
        StepResult result = new StepResult<>(step);
        result.setResult(recordings);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    // A typed answer replaces all recordings: the list is cleared and holds one text entry, which
    // initViews later recognizes by isTextEnable.
    private void saveTextResponse() {
        recordings.clear();
        AudioModel textAudioModel = new AudioModel();
        textAudioModel.setTextEnable(true);
        textAudioModel.setText(responseEditText.getText().toString());
        recordings.add(textAudioModel);
        StepResult result = new StepResult<>(step);
        result.setResult(recordings);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    // Hard check: shows a message with only an OK button and saves nothing, so the user stays on
    // the step.
    private void showHardCheckDialog(Context context) {
        Applanga.setNegativeButton(Applanga.setMessage(new AlertDialog.Builder(context),
                R.string.rsb_hard_not_empty_data_check), R.string.rsb_ok, null).create().show();
    }

    // Soft check: records a SOFT Datacheck under the first soft check's id and attaches the list
    // to stepResult. softChecks is non-empty here, because softNotBlank is only set where a check
    // is added. Continue saves through saveStepFromDialog, and Cancel just closes.
    private void showSoftCheckDialog(Context context) {
        dataChecks.add(new Datacheck(softChecks.get(0).id, "SOFT",
                Applanga.getString(getResources(), R.string.rsb_soft_not_empty_data_check)));
        stepResult.setDataChecks(dataChecks);
        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(context),
                        R.string.rsb_soft_not_empty_data_check), R.string.label_continue,
                this::saveStepFromDialog), R.string.label_cancel, null)
                .create().show();
    }

    /***
     * Starts a countdown timer to limit the max duration of a recording.
     * When it finishes, recording stops and a dialog offers to drop the last recording.
     */
    public void startCountdown() {
        // Ticks every second for maxDurationMillis, and each tick advances the mm:ss display. On
        // finish the take is stopped, which adds it to the list, and a dialog naming the limit
        // asks whether to drop it. Yes removes the last entry and refreshes the adapter; Cancel
        // keeps it.
        countDownTimer =
                new CountDownTimer(maxDurationMillis, 1000) {
                    @Override
                    public void onFinish() {
                        stopRecording();
                        androidx.appcompat.app.AlertDialog.Builder builder =
                                new androidx.appcompat.app.AlertDialog.Builder(viewTaskActivity);
                        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setMessage(builder,
                                                Applanga.getString(viewTaskActivity, R.string.rsb_audio_time_limit,
                                                        String.valueOf(maxMinutes), String.valueOf(maxSeconds))),
                                        Applanga.getString(viewTaskActivity, R.string.rsb_yes),
                                        (di, i) -> {
                                            if (recordings != null && recordings.size() > 0) {
                                                recordings.remove(recordings.size() - 1);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }),
                                Applanga.getString(viewTaskActivity, R.string.label_cancel),
                                (di, i) -> di.dismiss())
                                .create().show();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        seconds++;
                        Applanga.setText(timerView, formatElapsedTime());
                    }
                };
        countDownTimer.start();
    }

    // Works only when a recorder exists; otherwise it just shows the record-another link. It
    // resets the label and timer, stops and releases the recorder, ends the poll loop and adds the
    // new file to the list.
    private void stopRecording() {
        if (recorder != null) {
            Applanga.setText(recordButton, R.string.record);
            if (LanguageConfirmationActivity.isTranslationEnabled()) {
                Applanga.setText(recordButton,
                        (Applanga.getString("str_record", Applanga.getString(getResources(), R.string.record))));
            }
            countDownTimer.cancel();
            // -1 and 0 make the next take's first tick show 00:00 again.
            seconds = -1;
            minutes = 0;
            timerView.setVisibility(View.INVISIBLE);
            Applanga.setText(timerView, "");
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example a stop right after start. It is printed and teardown continues.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // After release the recorder cannot be reused. Nulling it makes later stopRecording
            // and getAmplitude calls see no take.
            recorder.release();
            // The loop is stopped before recording turns false. Any post still queued then meets
            // recording false and grays the meter.
            stopUpdateLoop();
            recording = false;
            recorder = null;
            AudioModel model = new AudioModel();
            model.setName(new File(outputPath).getName());
            model.setPath(outputPath);
            recordings.add(model);
            // The list now holds the new take, so the buttons switch to Record Another and Next
            // and the adapter is told about the change.
            if (recordings.size() > 0) {
                recordingList.setVisibility(View.VISIBLE);
                recordAgainView.setVisibility(View.VISIBLE);
                Applanga.setText(recordAgainView, R.string.record_another);
                Applanga.setText(recordButton, R.string.next);
                if (LanguageConfirmationActivity.isTranslationEnabled()) {
                    Applanga.setText(recordAgainView,
                            (Applanga.getString("record_another", Applanga.getString(getResources(), R.string.record_another))));
                    Applanga.setText(recordButton,
                            (Applanga.getString("next", Applanga.getString(getResources(), R.string.next))));
                }
                adapter.notifyDataSetChanged();
            } else {
                recordingList.setVisibility(View.GONE);
                recordAgainView.setVisibility(View.GONE);
            }
        } else {
            recordAgainView.setVisibility(View.VISIBLE);
        }
    }

    // The interrupt wakes the 100 ms sleep, and the null field ends the loop; the bars are grayed
    // right away.
    private void stopUpdateLoop() {
        if (pollingThread != null) {
            pollingThread.interrupt();
            pollingThread = null;
            resetLevelColors();
        }
    }

    /**
     * Called by {@link org.talberia.backbone.ui.ViewTaskActivity} to assign callbacks such as
     * {@link StepCallbacks#onSaveStep(int, Step, StepResult)}
     * and {@link StepCallbacks#onCancelStep()}
     *
     * @param callbacks callbacks instance
     */
    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Stored for every save path, including the delayed save in initialize's skip branch.
        this.callbacks = callbacks;
    }

    @Override
    public View getLayout() {
        // The layout is this view itself, already filled by initialize.
        return this;
    }

    // Divides the smoothed amplitude by 2000 per bar. For example, 7000 gives 3.5 and lights four
    // bars; bar 6 lights only for values above 10000 up to 12000.
    public void updateAmplitudeLevel() {
        double amp = getAmplitudeEMA();
        amp /= 2000.0;
        updateLevelColors(amp);
    }
}
