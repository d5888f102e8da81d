/*
 * Captures a target-lesion photo with CameraX and passes its path on to the next step. initialize
 * checks a stored permission flag and the activity's permission state. It then either starts the
 * camera, or hides the camera frame and shows a study-settings screen. Starting the camera means
 * waiting for the provider future, then binding preview, capture and analysis use cases to the
 * activity lifecycle on the UI thread. Permission answers and lifecycle messages arrive later
 * through onEvent, which switches between those two screens. Tapping capture writes a uniquely
 * named JPEG, records its path and an outline in the study manager and the step result, and
 * advances.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Size;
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

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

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

import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

public class PhotoLayoutTargetLesion extends RelativeLayout implements StepLayout, View.OnClickListener {
    private TargetLesionPhotoStep step;
    private StepResult<String> result;
    private StepCallbacks callbacks;
    private PreviewView previewView;
    public String imagePath;
    public String extension = ".jpeg";
    private Button captureButton;
    private ImageCapture imageCapture;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private RelativeLayout cameraBackground;
    private RelativeLayout tagBackground;
    private FrameLayout frameLayout;
    private ViewTaskActivity activity;
    private ImageView capturedOutlineView;
    private ProcessCameraProvider cameraProvider;

    /**
     * Runs on the main executor for each delivered frame, converting it to an upright bitmap while
     * the analyzing flag guards against re-entry; the bitmap is not kept.
     */
    public class OutlineAnalyzer implements ImageAnalysis.Analyzer {
        @Override
        public void analyze(ImageProxy image) {
            InputImage inputImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());

            if (!analyzing) {
                analyzing = true;

                try {
                    ImageConvertUtils.getInstance().getUpRightBitmap(inputImage);
                    analyzing = false;
                } catch (MlKitException e) {
                    e.printStackTrace();
                    analyzing = false;
                }
            }

            // The frame is closed on every path; with STRATEGY_KEEP_ONLY_LATEST no further frame
            // is delivered until this one is released.
            image.close();
        }

        @Override
        public Size getDefaultTargetResolution() {
            return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
        }
    }

    /**
     * Shared between the analyzer and onPhotoFailed, which resets it when analysis resumes after a
     * failed capture.
     */
    boolean analyzing = false;
    /**
     * Stays null until bindUseCases runs, and takePhoto returns early while it or imageCapture is
     * null.
     */
    ImageAnalysis imageAnalysis = null;

    public PhotoLayoutTargetLesion(Context context) {
        super(context);
        // Only this constructor sets activity, which initialize, the provider lookup and lifecycle
        // binding all use; the context must be a ViewTaskActivity or the cast throws
        // ClassCastException.
        activity = (ViewTaskActivity) context;
    }

    public PhotoLayoutTargetLesion(Context context, AttributeSet set) {
        super(context, set);
    }

    public PhotoLayoutTargetLesion(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    /**
     * Builds "<study>-<participant>-<timestamp>-<uuid>.jpeg". The pattern [^a-zA-Z0-9\\_-] turns
     * every character other than letters, digits, backslash, underscore and hyphen into a space,
     * and underscores then become hyphens. For example, study "Skin Study_A" and participant "P
     * 01_x" give "Skin Study-A-P-01-x-" before the timestamp. Spaces inside the study name are
     * kept, because only the participant and UUID parts collapse whitespace.
     */
    public String getCurrentNameConvention() {
        String studyName = MainApp.dataProvider.getStudyName();
        String imageName = studyName.replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-") + "-";

        Profile profile = MainApp.studyManager.getProfile();
        // With no profile or a blank user-defined ID this stays empty, leaving a double hyphen
        // such as "Skin Study-A--" in the name.
        String participantID = "";

        if (profile != null) {
            if (profile.getUserDefinedParticipantId() != null && !profile.getUserDefinedParticipantId().isEmpty()) {
                participantID = profile.getUserDefinedParticipantId().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+", "-");
            }
        }

        imageName = imageName + participantID + "-";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());

        // The punctuation and symbol classes remove the hyphens and colons of the pattern, so the
        // time part becomes yyyyMMddTHHmmss; any remaining whitespace would become T.
        imageName = imageName + currentDateandTime.replaceAll("[\\p{S}\\p{P}º]+", "").replaceAll("\\s+", "T") + "-";

        // The random UUID keeps names apart when two photos are taken within the same second; its
        // hyphens pass through the clean-up unchanged.
        UUID uuid = UUID.randomUUID();
        String uuidName = uuid.toString();
        uuidName = uuidName.replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+", "-");

        imageName = imageName + uuidName;
        imageName = imageName.replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-");
        imageName = imageName + extension;

        return imageName;
    }

    /**
     * Main-thread executor, so both the analyzer and the capture callback run on the UI thread.
     */
    Executor getExecutor() {
        return ContextCompat.getMainExecutor(getContext());
    }

    public Step getStep(){
        return step;
    }

    void bindUseCases(ProcessCameraProvider cameraProvider) {
        // Releases any earlier binding, so a second call (for example after a granted permission
        // re-runs showCapturedOutline) binds a fresh set of use cases rather than adding to the
        // old ones.
        cameraProvider.unbindAll();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(); // The camera to use.

        Preview preview = new Preview.Builder().build(); // The use case that displays the camera feed.
        preview.setSurfaceProvider(previewView.getSurfaceProvider()); // Connect the preview to our PreviewView.
        imageCapture = new ImageCapture.Builder() // The use case for taking a picture.
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        imageAnalysis = // The use case for image analysis.
                new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        imageAnalysis.setAnalyzer(getExecutor(), new OutlineAnalyzer()); // Pass the image analyzer tot eh image analysis use case.
        // Tied to the activity's lifecycle, so CameraX opens and closes the camera as the activity
        // starts and stops.
        cameraProvider.bindToLifecycle(this.activity, cameraSelector, preview, imageCapture, imageAnalysis);
    }

    private void bindUseCasesOnUi() {
        bindUseCases(cameraProvider);
    }

    private void onCameraProviderReady() {
        try {
            // The listener fires only once the future is done, so get() returns without blocking;
            // a failed future is only logged and the camera stays unbound.
            cameraProvider = cameraProviderFuture.get();
            // Posting runs the binding on the UI thread once the preview view is attached and its
            // surface provider can be used.
            this.previewView.post(this::bindUseCasesOnUi);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initCameraProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this.activity);
        cameraProviderFuture.addListener(this::onCameraProviderReady, ContextCompat.getMainExecutor(this.activity));
    }

    /**
     * Starts the camera screen: wires the capture button, starts the camera only once a step has
     * been set, and overlays the outline saved under OUTLINE_PATH by the completion step.
     */
    private void showCapturedOutline() {
        captureButton.setOnClickListener(this);

        if (step != null) {
            initCameraProvider();
        }

        String outlineName = PreferenceStore.get(PreferenceKeys.OUTLINE_PATH);

        if (outlineName != null && !outlineName.isEmpty()) {
            String outlinePath = outlineName;
            // decodeFile returns null for a missing or unreadable file, which clears the overlay
            // image while the view is still made visible.
            Bitmap outlineBitmap = BitmapFactory.decodeFile(outlinePath);

            capturedOutlineView.setImageBitmap(outlineBitmap);
            capturedOutlineView.setVisibility(View.VISIBLE);
        } else {
            capturedOutlineView.setVisibility(View.GONE);
        }
    }

    /**
     * Screen shown while the camera permission is missing. The skip text appears only for optional
     * steps, and INVISIBLE keeps its space in the layout. The study name is formatted into a
     * localized HTML string.
     */
    private void setupStudyViews() {
        Button btnSetting = findViewById(R.id.next_btn_setting);
        btnSetting.setOnClickListener(this);

        TextView next_btn_setting = findViewById(R.id.tv_skip_question_setting);
        next_btn_setting.setOnClickListener(this);

        if (step.isOptional()) {
            next_btn_setting.setVisibility(VISIBLE);
        } else {
            next_btn_setting.setVisibility(INVISIBLE);
        }

        TextView study_setting = findViewById(R.id.study_setting);

        StudyModel model = (StudyModel) MainApp.resourceManager.getStudy().create(getContext());
        String tempStudyName = model.getName();

        Applanga.setText(study_setting, Html.fromHtml(String.format(Applanga.getString(getResources(), R.string.text_study_setting), tempStudyName)));

        TextView turn_on_camera = findViewById(R.id.turn_on_camera);
        Applanga.setText(turn_on_camera, Html.fromHtml(Applanga.getString(getResources(), R.string.turn_on_camera)));
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (TargetLesionPhotoStep) step;
        // The unchecked cast assumes a result passed in holds String values, matching the image
        // path this step stores under IMAGE_PATH.
        this.result = result != null ? (StepResult<String>) result : new StepResult<>(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_target_lesion_photo_capture, this, true);
        cameraBackground = findViewById(R.id.ll_camera_bg);
        tagBackground = findViewById(R.id.ll_tag_bg);
        frameLayout = findViewById(R.id.frame_layout);

        captureButton = findViewById(R.id.captureButton);
        previewView = findViewById(R.id.previewViewCamera);
        capturedOutlineView = findViewById(R.id.capturedOutline);

        findViewById(R.id.progress);
        ImageView predictionImageView = findViewById(R.id.predictionImage);
        TextView predictionTextView = findViewById(R.id.predictionText);

        // isPerGrant defaults to true, so the first visit asks for permission; after a refusal it
        // is false and a still-missing permission shows the settings screen without asking again.
        if (PreferenceStore.getPreferences(true).getBoolean("isPerGrant", true)) {
            // Making this view the only event subscriber routes the permission and lifecycle
            // messages handled in onEvent here.
            this.activity.unRegisterAllEvents();
            this.activity.registerEvent(this);

            if (this.activity.checkPermission(false)) {
                // While a PIN is pending the camera is not started; onEvent clears this flag on
                // "onDataReady".
                if (!this.activity.isPinRequested) {
                    frameLayout.setVisibility(View.VISIBLE);
                    showCapturedOutline();
                }
            } else {
                // Asks for the permission; the answer returns as a "granted" or "notgranted"
                // event.
                this.activity.checkPermission(true);
            }
        } else {
            this.activity.unRegisterAllEvents();
            this.activity.registerEvent(this);

            if (!this.activity.checkPermission(false)) {
                frameLayout.setVisibility(View.GONE);
                setupStudyViews();
            } else {
                if (!this.activity.isPinRequested) {
                    showCapturedOutline();
                }
            }
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        // Unlike the other layouts in this package, reports the back event as consumed after
        // saving.
        return true;
    }

    /**
     * Stops analysis, locks the capture button against a second tap and hides the overlay
     * backgrounds before writing the photo; onPhotoFailed undoes each of these when capture fails.
     */
    void takePhoto() {
        if (imageCapture == null || imageAnalysis == null) {
            return;
        }
        imageAnalysis.clearAnalyzer();
        captureButton.setFocusable(false);
        captureButton.setEnabled(false);
        cameraBackground.setVisibility(GONE);
        tagBackground.setVisibility(GONE);

        String filePathThread = Util.getFilePath() + "skinTracker" + "/";
        File filePath = new File(filePathThread);

        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // Any existing file is deleted and an empty one created first; an IOException here is only
        // logged and the capture still goes ahead.
        File imageFile = new File(filePath, getCurrentNameConvention());

        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }

            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(imageFile).build();

        // The callback runs on the main executor, and the saved path is handed to the UI thread
        // before views or callbacks are touched.
        imageCapture.takePicture(outputFileOptions, getExecutor(), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                ThreadUtils.runOnUiThread(() -> onPhotoSaved(imageFile));
            }

            @Override
            public void onError(ImageCaptureException error) {
                Util.hideProgressDialog();
                error.printStackTrace();
                ThreadUtils.runOnUiThread(() -> onPhotoFailed());
            }
        });
    }

    private void onPhotoFailed() {
        // Attaches a new analyzer and clears the re-entry flag so frame analysis resumes where
        // takePhoto stopped it.
        imageAnalysis.setAnalyzer(getExecutor(), new OutlineAnalyzer());
        analyzing = false;
        captureButton.setFocusable(true);
        captureButton.setEnabled(true);
        cameraBackground.setVisibility(VISIBLE);
        tagBackground.setVisibility(VISIBLE);
    }

    private void onPhotoSaved(File imageFile) {
        Util.hideProgressDialog();
        // The absolute path is what both the study manager and the step result record.
        this.imagePath = imageFile.getAbsolutePath();
        onPhotoCaptured();
    }

    private void onPhotoCaptured() {
        // The upload step reads this local path from the study manager when it starts.
        MainApp.studyManager.setTargetLesionLocalPath(this.imagePath);
        MainApp.studyManager.getTargetLesion().outlinePath = LesionOutline.create(this.imagePath); // the outline no class computed: drawn from this photo
        // The same path travels in the step result under IMAGE_PATH when the host moves to the
        // next step.
        result.setResultForIdentifier("IMAGE_PATH", this.imagePath);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public void onClick(View view) {
        // Only the capture button starts a capture.
        if (view.getId() == R.id.captureButton) {
            takePhoto();
        }
    }

    /**
     * Receives string messages from the activity's event bus after initialize registers this view;
     * each is matched case-insensitively.
     */
    @Subscribe
    public void onEvent(final String message) {
        if (message.equalsIgnoreCase("onDataReady")) {
            // Clears the PIN-pending flag that initialize checks before starting the camera.
            if (this.activity.isPinRequested) {
                this.activity.isPinRequested = false;
            }
        }

        if (message.equalsIgnoreCase("onPause") && !this.activity.isDiscarded) {
            // Only while the settings screen is showing (camera frame hidden): after 100 ms it
            // resets the activity's skip flag and returns to the previous step without a result.
            if (frameLayout.getVisibility() == GONE) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.isSkip = false;
                        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
                    }
                }, 100);
            }
        }

        if (message.equalsIgnoreCase("granted")) {
            // Remembers the grant so later visits take the camera branch, then starts the camera
            // and the outline overlay.
            PreferenceStore.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();

            showCapturedOutline();
        } else if (message.equalsIgnoreCase("notgranted")) {
            // Remembers the refusal so later visits show the settings screen without asking again.
            PreferenceStore.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();

            frameLayout.setVisibility(View.GONE);
            setupStudyViews();
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
