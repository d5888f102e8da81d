/*
 * Shows a back-camera preview for a psoriasis photo step, enables the capture button only when the
 * label scores favour an allowed photo, and saves the photo path as the step result. initialize
 * inflates the layout and uses the hosting activity's permission check plus the stored
 * "isPerGrant" flag to either start the camera or hide it and show fallback text. Permission
 * outcomes and lifecycle messages arrive later as string events in onEvent. The camera starts
 * through requestCameraProvider, onCameraProviderAvailable, onCameraReady and bindUseCases, which
 * binds the preview, the capture and SkinAnalyzer. The analyzing and capturing flags are shared by
 * the analyzer and takePhoto so that frames are skipped while a photo is being saved.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.applanga.android.Applanga;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.utils.Util;

import prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import com.google.common.util.concurrent.ListenableFuture;

@SuppressWarnings("Deprecated.")
public class PsoriasisPhotoLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {

    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    /**
     * Taken from the step in initialize and appended last in the generated file name, just before
     * the extension.
     */
    private int sequence;

    private FrameLayout frameLayout;

    /**
     * The constructor casts the context to ViewTaskActivity, so this layout can only live in that
     * activity, which serves for permission checks, event registration and as the camera lifecycle
     * owner.
     */
    private ViewTaskActivity taskActivity;

    private PsoriasisPhotoSkinTracker step;

    /**
     * Absolute path of the saved photo, set only after a successful capture and stored in the step
     * result under IMAGE_PATH.
     */
    public String imagePath;
    /**
     * Appended to every name built by getCurrentNameConvention.
     */
    public String fileExtension = ".jpeg";

    // Scores for each prediction label.
    private float scoreNotAllowed;
    private float scoreAllowedA;
    private float scoreAllowedB;
    private float scoreNotVisible;

    /**
     * Rebuilt on every bindUseCases call; takePhoto returns early while it is still null, so
     * capture does nothing before the camera is bound.
     */
    private ImageCapture imageCapture;
    private ProcessCameraProvider cameraProvider;
    private PreviewView previewView;

    private RelativeLayout tagBackground;
    private RelativeLayout cameraBackground;
    private ImageView predictionImage;
    private TextView predictionText;

    /**
     * Kept as a field because onCameraProviderAvailable reads the completed future after its
     * listener fires.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    private Button captureButton;

    // True when an image is being processed by the analyzer
    private boolean analyzing = false;

    // True while a photo is being captured and saved
    private boolean capturing = false;

    public PsoriasisPhotoLayoutSkinTracker(Context context) {
        super(context);
        taskActivity = (ViewTaskActivity) context;
    }

    /**
     * Used when the camera cannot be shown: it wires the next button and skip text to this
     * listener, then fills in the study name and the camera hint.
     */
    private void setupViews() {
        Button nextQuestion = findViewById(R.id.next_btn_setting);
        nextQuestion.setOnClickListener(this);
        TextView tvSkipQuestion = findViewById(R.id.tv_skip_question_setting);
        tvSkipQuestion.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the skip text's space in the layout for required steps.
        if (step.isOptional()) {
            tvSkipQuestion.setVisibility(VISIBLE);
        } else {
            tvSkipQuestion.setVisibility(INVISIBLE);
        }

        TextView studyTextView = findViewById(R.id.study_setting);
        StudyModel studyModel = ((StudyModel) MainApp.resourceManager.getStudy().create(getContext()));
        // The study name is formatted into the localized template, and the result is rendered as
        // HTML.
        Applanga.setText(studyTextView, Html.fromHtml(String.format(Applanga.getString(getResources(), R.string.text_study_setting), studyModel.getName())));

        TextView allowCameraTextView = findViewById(R.id.turn_on_camera);
        Applanga.setText(allowCameraTextView, Html.fromHtml(Applanga.getString(getResources(), R.string.turn_on_camera)));
    }

    /**
     * Called from initialize and from the "granted" event; the provider is requested only once
     * initialize has set step.
     */
    private void enableCapture() {
        captureButton.setOnClickListener(this);
        if (step != null) {
            requestCameraProvider();
        }
    }

    /**
     * Runs on the UI thread through previewView.post once the provider has been obtained.
     */
    private void onCameraReady() {
        bindUseCases(cameraProvider);
    }

    // Runs each camera frame through the detector and updates the prediction views.
    public class SkinAnalyzer implements ImageAnalysis.Analyzer {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void analyze(ImageProxy image) {
            // bindUseCases sets this analyzer with the main executor, so it runs on the UI thread
            // and can change views directly.
            InputImage inputImage = InputImage.fromMediaImage(
                    image.getImage(),
                    image.getImageInfo().getRotationDegrees()
            );
            // Frames that arrive while a photo is being captured, or while an earlier frame is
            // still being handled, are skipped but are still closed below.
            if (!analyzing && !capturing) {
                analyzing = true;
                try {
                    // The conversion can throw MlKitException; the catch logs it and clears
                    // analyzing so that the next frame is handled.
                    ImageConvertUtils.getInstance().getUpRightBitmap(inputImage);
                    // The largest of the four label scores picks the message; for example, with
                    // not allowed 0.1, allowed A 0.7, allowed B 0.15 and not visible 0.05,
                    // bestScore is 0.7 and only the allowed branch runs.
                    float bestScore = Math.max(Math.max(scoreAllowedA, scoreNotAllowed), Math.max(scoreAllowedB, scoreNotVisible));
                    // Not visible and not allowed both show the grey layer and a disabled capture
                    // button at half opacity.
                    if (bestScore == scoreNotVisible) {
                        predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer));
                        String text_not_visible = Applanga.getString(getResources(), R.string.psoriasis_skin_not_visible);
                        Applanga.setText(predictionText, text_not_visible);
                        predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis));
                        captureButton.setEnabled(false);
                        captureButton.setFocusable(false);
                        captureButton.setAlpha(0.5f);
                    }


                    if (bestScore == scoreNotAllowed) {
                        predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer));
                        String text_not_allowed = Applanga.getString(getResources(), R.string.psoriasis_photo_not_allowed);
                        Applanga.setText(predictionText, text_not_allowed);
                        predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis));
                        captureButton.setEnabled(false);
                        captureButton.setFocusable(false);
                        captureButton.setAlpha(0.5f);
                    }

                    // Either allowed label shows the green layer and re-enables the capture button
                    // at full opacity.
                    if (bestScore == scoreAllowedA || bestScore == scoreAllowedB) {
                        predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer_2));
                        String text_allowed = Applanga.getString(getResources(), R.string.psoriasis_photo_allowed);
                        Applanga.setText(predictionText, text_allowed);
                        predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis_green));
                        captureButton.setFocusable(true);
                        captureButton.setEnabled(true);
                        captureButton.setAlpha(1f);
                    }

                    analyzing = false;
                } catch (MlKitException e) {
                    e.printStackTrace();
                    analyzing = false;
                }
            }
            // Every frame must be closed, including skipped ones; with STRATEGY_KEEP_ONLY_LATEST,
            // CameraX delivers no new frame until the current one is closed.
            image.close();
        }

    }

    /**
     * Called after the file is written: it records the path and advances the task with
     * ACTION_NEXT.
     */
    private void saveImageResult() {

        stepResult.setResultForIdentifier("IMAGE_PATH", imagePath);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    private void bindUseCases(ProcessCameraProvider cameraProvider) {
        // Clears use cases bound earlier, so a repeated enableCapture call rebinds from scratch.
        cameraProvider.unbindAll();

        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();

        // Create the image analyzer
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

        // Set the analyzer and start analyzing images.
        imageAnalysis.setAnalyzer(getExecutor(), new SkinAnalyzer());

        // Attach the image analyzer use case to the lifecycle of this activity.
        cameraProvider.bindToLifecycle(taskActivity, cameraSelector, preview, imageCapture, imageAnalysis);
    }

    /**
     * Returns the name for the current skin image.
     * @return the file name
     */
    public String getCurrentNameConvention() {
        String selectedArea = Applanga.getString(getContext(), R.string.bodyArea);
        // Characters other than letters, digits, backslash, underscore and hyphen become spaces,
        // and underscores then become hyphens; spaces are not collapsed here, so "My Study" keeps
        // its space.
        String studyName = MainApp.dataProvider.getStudyName().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-");
        Profile currentProfile = MainApp.studyManager.getProfile();
        String participantID = "";
        // With no profile or an empty ID, the participant part stays empty, which puts two
        // adjacent hyphens in the name.
        if (currentProfile != null && currentProfile.getUserDefinedParticipantId() != null && !currentProfile.getUserDefinedParticipantId().isEmpty()) {
            // For example, "ab_1 x" becomes "ab-1 x" and then "ab-1-x".
            participantID = currentProfile.getUserDefinedParticipantId().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+", "-");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(new Date());
        // Stripping symbols and punctuation removes the pattern's hyphens and colons, which leaves
        // a stamp of the form yyyyMMddTHHmmss.
        currentTime = currentTime.replaceAll("[\\p{S}\\p{P}\u00ba]+", "").replaceAll("\\s+", "T"); // Remove punctuations and spaces from String
        String randomUUID = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+", "-"); // Replaces the cut characters to white spaces
        // The first stored preference entry is part of the name; for example, "Upper body and
        // neck" becomes "Upper-body-and-neck".
        String privacy_protection = Util.getPrefs().get(0);
        privacy_protection = privacy_protection.replaceAll("[\\p{S}\\p{P}\u00ba]+", "").replaceAll("\\s+", "-");
        // Parts are joined in the order study, participant, time, UUID, preference entry,
        // sequence.
        String filename = studyName + "-" + participantID + "-" + currentTime + "-" + randomUUID + "-" + privacy_protection + "-" + sequence;
        // The final pass runs before the extension is added, so the extension's dot is not turned
        // into a space.
        filename = filename.replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-");
        filename = filename + fileExtension;
        return filename;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.captureButton) {
            takePhoto();
        }
    }

    Executor getExecutor() {
        // Both the analyzer and the capture callbacks use this executor, so they run on the UI
        // thread.
        return ContextCompat.getMainExecutor(getContext());
    }

    void takePhoto() {
        if (imageCapture == null) {
            return;
        }
        // Setting capturing first makes the analyzer skip frames, so it cannot re-enable the
        // button during the save.
        capturing = true;
        // The label and overlay visibilities are saved here so that onError can restore them.
        final CharSequence captureLabel = captureButton.getText();
        final int cameraBackgroundVisibility = cameraBackground.getVisibility();
        final int tagBackgroundVisibility = tagBackground.getVisibility();
        Applanga.setText(captureButton, R.string.done);
        captureButton.setFocusable(false);
        captureButton.setEnabled(false);
        cameraBackground.setVisibility(View.GONE);
        tagBackground.setVisibility(View.GONE);
        // Create the file which will hold the file
        String filepath = Util.getFilePath() + "skinTracker/";
        final File filedir = new File(filepath);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        // Each call builds a new name with a fresh UUID and timestamp.
        final File imageFile = new File(filedir, getCurrentNameConvention());
        // Deletes the file if it already exists
        try {
            // An existing file with the same name is replaced; a failure to create the file is
            // only logged, and the capture still goes ahead.
            if (imageFile.exists()) {
                boolean delete = imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(imageFile).build();
        // Capture callbacks arrive on the main executor.
        imageCapture.takePicture(
                outputFileOptions, getExecutor(),
                new ImageCapture.OnImageSavedCallback() {
                    private void onPhotoSaved(File imageFile) {
                        Util.hideProgressDialog();
                        imagePath = imageFile.getAbsolutePath();
                        saveImageResult();
                    }

                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        // onPhotoSaved records the absolute path and saves the step with
                        // ACTION_NEXT; capturing is not cleared on this path.
                        ThreadUtils.runOnUiThread(() -> onPhotoSaved(imageFile));
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        Util.hideProgressDialog();
                        exception.printStackTrace();
                        // Restores the saved label and overlays and clears capturing so the
                        // analyzer resumes; the button stays disabled until a frame scores as
                        // allowed.
                        ThreadUtils.runOnUiThread(() -> {
                            captureButton.setText(captureLabel);
                            cameraBackground.setVisibility(cameraBackgroundVisibility);
                            tagBackground.setVisibility(tagBackgroundVisibility);
                            capturing = false;
                        });
                    }
                }

        );
    }


    @Override
    public void initialize(Step step, StepResult result) {

        // The step must be a PsoriasisPhotoSkinTracker for the cast to succeed; a null result is
        // replaced with a new StepResult for this step.
        this.step = (PsoriasisPhotoSkinTracker) step;
        this.stepResult = result != null ? result : new StepResult<>(step);
        sequence = this.step.getSequence();

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_skintracker_psoriasis_photo_capture, this, true);

        // Element initializations
        cameraBackground = findViewById(R.id.ll_camera_bg);
        tagBackground = findViewById(R.id.ll_tag_bg);
        frameLayout = findViewById(R.id.frame_layout);
        captureButton = findViewById(R.id.captureButton);
        previewView = findViewById(R.id.previewViewCamera);
        findViewById(R.id.progress);
        predictionImage = findViewById(R.id.predictionImage);
        predictionText = findViewById(R.id.predictionText);

        // Request camera permissions
        final SharedPreferences sharedPrefs = PreferenceStore.getPreferences(true);
        if (sharedPrefs.getBoolean("isPerGrant", true)) {
            // Makes this layout the only registered subscriber, so onEvent gets the permission and
            // lifecycle messages.
            taskActivity.unRegisterAllEvents();
            taskActivity.registerEvent(this);
            if (taskActivity.checkPermission(false)) {
                // The camera is not started while a PIN is still requested.
                if (!taskActivity.isPinRequested) {
                    frameLayout.setVisibility(View.VISIBLE);
                    enableCapture();
                }
            } else {
                // Passing true asks the user, and the answer comes back as a "granted" or
                // "notgranted" event.
                taskActivity.checkPermission(true);
            }
        } else {
            taskActivity.unRegisterAllEvents();
            taskActivity.registerEvent(this);
            // After an earlier refusal the permission is not requested again; if it is missing,
            // the camera frame is hidden and the fallback text is shown.
            if (!taskActivity.checkPermission(false)) {
                frameLayout.setVisibility(View.GONE);
                setupViews();
            } else if (!taskActivity.isPinRequested) {
                enableCapture();
            }
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the current result with ACTION_PREV before reporting the back event as not
        // consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    public Step getStep() {
        return step;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Subscribe
    public void onEvent(String msg) {
        // onDataReady only clears the pending PIN flag.
        if (msg.equalsIgnoreCase("onDataReady")) {
            if (taskActivity.isPinRequested) {
                taskActivity.isPinRequested = false;
            }
        }
        if (msg.equalsIgnoreCase("onPause")) {
            // When the camera frame is hidden and the task is not discarded, a pause steps back
            // after 100 ms and passes a null result.
            if (!taskActivity.isDiscarded && frameLayout.getVisibility() == View.GONE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taskActivity.isSkip = false;
                        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
                    }
                }, 100);
            }
        }
        if (msg.equalsIgnoreCase("granted")) {

            final SharedPreferences sharedPrefs = PreferenceStore.getPreferences(true);
            // Records the outcome so that the next initialize knows whether to ask again.
            sharedPrefs.edit().putBoolean("isPerGrant", true).apply();
            enableCapture();
        } else if (msg.equalsIgnoreCase("notgranted")) {
            final SharedPreferences sharedPrefs = PreferenceStore.getPreferences(true);
            sharedPrefs.edit().putBoolean("isPerGrant", false).apply();
            frameLayout.setVisibility(View.GONE);
            setupViews();
        }
    }

    private void onCameraProviderAvailable() {
        try {
            // Failures are only logged, which leaves cameraProvider unset and no camera bound.
            cameraProvider = cameraProviderFuture.get();
            previewView.post(this::onCameraReady);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void requestCameraProvider() {
        // The provider listener runs on the main executor.
        cameraProviderFuture = ProcessCameraProvider.getInstance(taskActivity);
        cameraProviderFuture.addListener(this::onCameraProviderAvailable, ContextCompat.getMainExecutor(taskActivity));
    }
}
