/*
 * Runs one survey step that either photographs something with the camera or takes a web URL read
 * from a barcode as the answer. initialize either advances at once, because a skip was requested,
 * or inflates the layout and checks camera permission; onEvent handles the permission outcome and
 * reaches initLayout, which starts the preview and restores any earlier answer. The capture
 * button's label selects the action in onClick. The capture label leads to setCaptureState, then
 * captureImageToFile, then onFileSaved, while the done labels lead to saveResult. Those methods
 * share imagePath, capturedBitmap, the URL text, cameraProvider and imageCapture, and the camera
 * methods need the views that initLayout looks up.
 */
package com.thread.TURBO.ui.layout.imagecapturesurvey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import prefs.PreferenceStore;

import app.logging.AppLogger;
import app.logging.LogTags;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.applanga.android.Applanga;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

/**
 * The view returns itself as the step layout and is the click listener for every button it wires,
 * so onClick tells them apart by view id.
 */
public class ImageCaptureStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    /**
     * Appended to the step identifier to name the JPEG file in both saveBitmapToFile and
     * captureImageToFile.
     */
    public static String FILE_EXTENSION = ".jpeg";
    /**
     * Static, so every instance shares it and the latest initialize call sets it from the study;
     * while false, detected URLs are not shown and restored short paths are not treated as URLs.
     */
    public static boolean activityAllowed = false;
    private Button captureButton;
    private ImageButton switchCameraButton;
    private PreviewView previewView;
    private FrameLayout captureLayout;
    private LinearLayout qrUrlLayout, cameraBgLayout;
    private TextView urlTextView;
    private TextView skipTextView;
    private ImageView capturedImageView;
    private String imagePath;
    private ImageCaptureStep step;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    /**
     * 0 means the back camera and 1 the front; onClick and initLayout translate it into the 0/1/2
     * code used by showPreview, where only 2 selects the front lens.
     */
    private int cameraType;
    private ProgressBar progressBar;
    private ImageView templateImageView;
    private ViewTaskActivity activity;
    /**
     * Set to the step identifier in initLayout, so every capture for a step writes to the same
     * file name and a new capture replaces the old file.
     */
    private String fileName;
    /**
     * Non-null only after a restored image has been loaded through Glide, and cleared on
     * recapture; while set, the done action writes it back to disk before saving.
     */
    private Bitmap capturedBitmap;
    private ImageModel imageModel;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture = null;
    private ProcessCameraProvider cameraProvider;
    /**
     * Remembered from the last bind so captureImageToFile can mark front-camera pictures as
     * horizontally mirrored.
     */
    private int lensFacing;
    /**
     * Stays null until bindUseCases has run once; setCaptureState returns early while it is null,
     * so no capture is attempted before the camera is bound.
     */
    private ImageCapture imageCapture;
    String addMessage;
    boolean hasMessage = false;
    /**
     * Ensures the step's message popup appears at most once for each layout instance, on the first
     * capture press.
     */
    boolean messagePopupShown = false;
    private List<DataEditChecks> dataEditChecks;
    /**
     * True when the step has data edit checks configured; saveResult consults the two NOT_BLANK
     * flags only when this is set.
     */
    boolean dataConfigureCheck;
    private boolean softNotBlank = false;
    private boolean hardNotBlank = false;
    private String softCheckId = "";
    /**
     * One background thread serves both frame analysis and the takePicture callback, so those
     * callbacks run off the UI thread and must post any view work back to it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Flips to true on the first valid URL and is never reset in this class, so at most one URL is
     * reported for the life of the instance.
     */
    private final AtomicBoolean urlHandled = new AtomicBoolean(false);

    /**
     * The context is cast to ViewTaskActivity, so inflating this view under any other context
     * fails with a ClassCastException.
     */
    public ImageCaptureStepLayout(Context context) {
        super(context);
        imageModel = new ImageModel();
        activity = (ViewTaskActivity) context;
    }

    public ImageCaptureStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageModel = new ImageModel();
        activity = (ViewTaskActivity) context;
    }

    public ImageCaptureStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageModel = new ImageModel();
        activity = (ViewTaskActivity) context;
    }

    public Step getStep() {
        return step;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {

        // The step is cast to ImageCaptureStep; a step of another type passed here throws.
        this.step = (ImageCaptureStep) step;

        // An empty result is created when none exists, so the soft-check dialog can attach data
        // checks and the restore logic can test its size.
        if (result == null) {
            result = new StepResult(step);
        }

        this.stepResult = result;
        StudyModel study = (StudyModel) MainApp.resourceManager.getStudy().create(getContext());
        activityAllowed = study.isActivityAllowed();
        // When a skip was requested from the permission screen, nothing is inflated and the step
        // moves on after 100 ms. Because callbacks is read when the runnable runs, a value set by
        // setCallbacks after initialize returns is used.
        if (activity.isSkip) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.isSkip = false;
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                }
            }, 100);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_image_capture, this, true);

            captureLayout = findViewById(R.id.capture_layout);

            skipTextView = findViewById(R.id.skip_tv);
            skipTextView.setOnClickListener(this);
            if (this.step.isOptional()) {
                skipTextView.setVisibility(VISIBLE);
            } else {
                skipTextView.setVisibility(GONE);
            }

            // The stored flag defaults to true. While it is true, permission is checked silently
            // and requested if missing, and the answer arrives through onEvent. Once a denial has
            // stored false, the settings prompt is shown instead of asking again.
            if (PreferenceStore.getPreferences(true).getBoolean("isPerGrant", true)) {
                activity.unRegisterAllEvents();
                activity.registerEvent(this);
                if (activity.checkPermission(false)) {
                    // While a PIN is pending, the camera is not started here.
                    if (!activity.isPinRequested) {
                        captureLayout.setVisibility(VISIBLE);
                        initLayout(true);
                    }
                } else {
                    activity.checkPermission(true);
                }
            } else {
                activity.unRegisterAllEvents();
                activity.registerEvent(this);
                if (!activity.checkPermission(false)) {
                    captureLayout.setVisibility(GONE);
                    showPermissionRequest();
                } else {
                    if (!activity.isPinRequested) {
                        initLayout(true);
                    }
                }
            }
        }
        // Touches that arrive while another window covers this view are dropped.
        setFilterTouchesWhenObscured(true);
        if (((ImageCaptureStep) step).isMessageEnabled()) {
            hasMessage = ((ImageCaptureStep) step).isMessageEnabled();
            addMessage = step.getAddMessage();
        }
        dataEditChecks = this.step.getDataEditChecks();
        dataConfigureCheck = this.step.isDataconfigurecheck();
        // For each check, a SOFT or HARD NOT_BLANK entry sets its flag to true only when the
        // entry's value is empty, and a later matching entry overwrites an earlier one. For
        // example, one entry with check SOFT, type NOT_BLANK and value "" gives softNotBlank true
        // and stores that entry's id for the dialog.
        if (dataConfigureCheck) {
            if (dataEditChecks != null && dataEditChecks.size() > 0) {
                for (DataEditChecks dataEditCheck : dataEditChecks) {
                    if (dataEditCheck.check.equalsIgnoreCase("SOFT") && !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")) {
                        softNotBlank = dataEditCheck.value.isEmpty();
                        softCheckId = dataEditCheck.id;
                    }
                    if (dataEditCheck.check.equalsIgnoreCase("HARD") && !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")) {
                        hardNotBlank = dataEditCheck.value.isEmpty();
                    }
                }
            }
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        activity.unRegisterEvent(this);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        activity.isFromBack = true;
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The actions depend on exact label text, so every label set in setCaptureState, showUrl
        // and initLayout must come from the same localized strings used in these comparisons.
        switch (v.getId()) {
            case R.id.btnCam:
                // Both done labels save the step. A restored bitmap is written back to the step's
                // file first, so the saved path points at a current file.
                if (captureButton.getText().toString().equals(getLocalizedString(R.string.done)) || captureButton.getText().toString().equals(getLocalizedString(R.string.image_capture_use_this_image))) {
                    if (capturedBitmap != null) {
                        saveBitmapToFile();
                    }
                    saveResult();
                } else if (captureButton.getText().toString().equals(getLocalizedString(R.string.capture_image_text))) {
                    setCaptureState(false);
                    templateImageView.setVisibility(GONE);
                    if (hasMessage && !messagePopupShown) {
                        AlertDialog popUpDialog = ViewUtils.showPopUpDialog(getContext(), addMessage);
                        popUpDialog.show();
                        messagePopupShown = true;
                    }
                }
                break;
            case R.id.tv_skip_question_setting:
                // Marks the skip so that the next initialize of the step advances immediately,
                // then moves on with no result.
                activity.isSkip = true;
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
            case R.id.skip_tv: {
                // The same text view serves as skip or recapture, depending on its current label.
                if (skipTextView.getText().equals(getLocalizedString(R.string.skip_this_question))) {
                    skipTextView.setVisibility(View.VISIBLE);
                    // The saved result carries a null answer, which records the skip.
                    StepResult result = new StepResult(step);
                    result.setResult(null);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                } else if (skipTextView.getText().equals(getLocalizedString(R.string.recapture_image_text))) {
                    // With the label still reading recapture, setCaptureState(false) only resets
                    // the frame and labels and does not take a picture. initLayout(false) then
                    // restarts the preview without reloading the saved answer.
                    setCaptureState(false);
                    capturedBitmap = null;
                    if (step.isOptional()) {
                        skipTextView.setVisibility(View.VISIBLE);
                    } else {
                        skipTextView.setVisibility(View.GONE);
                    }

                    if (step.getImage() != null && !step.getImage().equalsIgnoreCase("")) {
                        templateImageView.setVisibility(VISIBLE);
                        templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Drawable image = ResUtils.getDrawableFromAssets(getContext(), step.getImage());
                        templateImageView.setImageDrawable(image);
                    } else {
                        templateImageView.setVisibility(GONE);
                    }
                    initLayout(false);
                }
            }
            break;
            case R.id.switch_camera:
                // The code 2 passed to showPreview selects the front lens, and 1 falls through to
                // the back lens in bindUseCases.
                if (cameraType == 0) {
                    showPreview(2);
                    cameraType = 1;
                } else {
                    showPreview(1);
                    cameraType = 0;
                }
                break;
            case R.id.next_btn_setting:
                // Opens this app's system settings page so the user can grant the camera
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getContext().startActivity(intent);
                break;
            case R.id.llQRUrl:
                try {
                    // Opens the detected URL in whatever app handles ACTION_VIEW. If none exists,
                    // the exception is printed and the screen stays as it is.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlTextView.getText().toString())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(String command) {
        if (command.equalsIgnoreCase("onDataReady")) {
            if (activity.isPinRequested) {
                activity.isPinRequested = false;
            }
        }
        // A pause while the capture area is hidden, which is the permission prompt state, sends
        // the user back a step after 100 ms, unless the task is being discarded.
        if (command.equalsIgnoreCase("onPause") && !activity.isDiscarded) {
            if (captureLayout.getVisibility() == GONE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.isSkip = false;
                        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
                    }
                }, 100);
            }
        }
        if (command.equalsIgnoreCase("granted")) {
            // The outcome is persisted so that the next initialize knows whether to request
            // permission or to go straight to the settings prompt.
            PreferenceStore.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();
            initLayout(true);
        } else if (command.equalsIgnoreCase("notgranted")) {
            PreferenceStore.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();
            captureLayout.setVisibility(GONE);
            showPermissionRequest();
        }
    }

    private void showPermissionRequest() {
        // Wires the settings button and the prompt's own skip view, which is a different view from
        // the skip_tv field.
        findViewById(R.id.next_btn_setting).setOnClickListener(this);
        TextView skipTextView = findViewById(R.id.tv_skip_question_setting);
        skipTextView.setOnClickListener(this);
        if (step.isOptional()) {
            skipTextView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the skip view's space in the prompt layout for required steps, where
            // GONE would collapse it.
            skipTextView.setVisibility(INVISIBLE);
        }
        TextView study_setting = findViewById(R.id.study_setting);
        StudyModel studyModel = (StudyModel) MainApp.resourceManager.getStudy().create(getContext());
        // The study name is formatted into the localized HTML text, which is then rendered as
        // styled text.
        Applanga.setText(study_setting, Html.fromHtml(String.format(Applanga.getString(getResources(), R.string.text_study_setting),studyModel.getName())));
        Applanga.setText((TextView) findViewById(R.id.turn_on_camera), Html.fromHtml(Applanga.getString(getResources(), R.string.turn_on_camera)));
    }

    /**
     * Builds the preview, analysis and capture use cases with the display's current rotation, so
     * saved images and frames match the screen orientation. Any code other than 2 selects the back
     * lens.
     */
    void bindUseCases(@NonNull ProcessCameraProvider provider, int cameraType) {
        AppLogger.debug("Image", "Image cameraType " + cameraType);
        Preview preview = new Preview.Builder()
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();

        lensFacing = CameraSelector.LENS_FACING_BACK;
        if (cameraType == 2) {
            lensFacing = CameraSelector.LENS_FACING_FRONT;
        }

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        ImageAnalysis imageAnalyzer =
                new ImageAnalysis.Builder()
                        .setTargetRotation(previewView.getDisplay().getRotation())
                        .build();

        // Frames are scanned on the background executor, and each barcode result flows to
        // onUrlDetected.
        imageAnalyzer.setAnalyzer(executor, new QrUrlAnalyzer(url -> onUrlDetected(url)));

        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Unbinding first clears the previous set, so a camera switch can bind the new lens
        // without conflicting with the old use cases; binding to the activity ties the camera to
        // its lifecycle.
        provider.unbindAll();
        provider.bindToLifecycle(this.activity, cameraSelector, preview, imageAnalyzer, imageCapture);
    }

    // Scans camera frames for barcodes and reports the web URL found in each one.
    static class QrUrlAnalyzer implements ImageAnalysis.Analyzer {

        /**
         * The ML Kit client is created once per analyzer and reused for every frame.
         */
        private BarcodeScanner barcodeScanner;
        UrlCallback callback;

        public QrUrlAnalyzer(UrlCallback callback) {
            barcodeScanner = BarcodeScanning.getClient();
            this.callback = callback;
        }

        /**
         * A null value becomes an empty string, which the caller rejects. Otherwise only the first
         * substring matching the platform web URL pattern is kept, so surrounding text in the code
         * is dropped. With no match, the raw value is returned unchanged and left for URLUtil to
         * judge.
         */
        private String extractUrl(String rawValue) {
            if (rawValue == null) return "";

            Matcher matcher = Patterns.WEB_URL.matcher(rawValue);

            if (matcher.find()) {
                return matcher.group();
            }
            return rawValue;
        }

        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            @SuppressLint("UnsafeOptInUsageError")
            Image mediaImage = imageProxy.getImage();

            if (mediaImage != null) {
                InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

                barcodeScanner.process(image)
                        .addOnCompleteListener(task -> closeImageProxy(imageProxy, task))
                        .addOnSuccessListener(barcodes -> processBarcodes(barcodes))
                        .addOnFailureListener(e -> e.printStackTrace());

            }
        }

        /**
         * The task is ignored, since its only job is to release the frame once scanning ends.
         */
        private static void closeImageProxy(ImageProxy imageProxy, Task<List<Barcode>> task) {
            imageProxy.close();
        }

        /**
         * Every barcode in the frame produces one callback: a valid URL, or an empty string
         * otherwise. A single frame can therefore report several times, and onUrlDetected discards
         * the empty ones.
         */
        private void processBarcodes(List<Barcode> barcodes) {
            for (Barcode barcode : barcodes) {
                String url = extractUrl(barcode.getRawValue());

                if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
                    callback.onUrlFound(url);
                } else {
                    callback.onUrlFound("");
                }
            }
        }

    }

    interface UrlCallback {
        void onUrlFound(String url);
    }

    /**
     * Runs on the main executor after the future has completed, so get() returns without blocking.
     * Binding is queued on the preview view so it runs after the view's pending work, because
     * bindUseCases reads the view's display rotation.
     */
    private void fetchCameraProvider(int cameraFacing) {
        try {
            cameraProvider = cameraProviderFuture.get();
            previewView.post(() -> bindCamera(cameraFacing));
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void bindCamera(int cameraFacing) {
        bindUseCases(cameraProvider, cameraFacing);
    }

    /**
     * Called on the analysis thread. The atomic compare-and-set lets exactly one valid URL through
     * even when frames overlap, and view changes are posted to the UI thread.
     */
    private void onUrlDetected(String url) {
        if (URLUtil.isValidUrl(url) && urlHandled.compareAndSet(false, true)) { // a code that is no URL ("") no longer uses up the one report
            ThreadUtils.runOnUiThread(() -> showUrl(url));
        }
    }

    private void showPreview(int cameraSelector) {
        // Hides any still image and shows the live preview before the camera is restarted with the
        // given lens code.
        previewView.setVisibility(View.VISIBLE);
        capturedImageView.setVisibility(View.GONE);
        startCamera(cameraSelector);
    }

    /**
     * The URL check is repeated, and nothing is shown unless the study allows it. On success, the
     * capture button reads done, so the next press saves the URL instead of taking a picture.
     */
    private void showUrl(String url) {

        if (URLUtil.isValidUrl(url) && activityAllowed) {
            qrUrlLayout.setVisibility(VISIBLE);
            Applanga.setText(urlTextView, url);
            Applanga.setText(captureButton, getLocalizedString(R.string.done));
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Requests a fresh provider future on each call; the listener runs on the main thread, where
     * CameraX binding has to happen.
     */
    private void startCamera(int cameraType) {
        cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        cameraProviderFuture.addListener(() -> fetchCameraProvider(cameraType), ContextCompat.getMainExecutor(activity));
    }

    /**
     * There are three paths. With false and the recapture label, the frame is reset to a 110dp
     * bottom margin and the labels return to skip and capture. With false and a bound camera, the
     * frame is inset by 15dp at the sides and 30dp at the top, a picture is taken, and a wait
     * dialog appears. With true, the same inset is used with the use-this-image label and no
     * capture.
     */
    private void setCaptureState(Boolean isAfterCaptureImage) {
        int margin = 0, padding;

        switchCameraButton.setVisibility(View.VISIBLE);
        if (!isAfterCaptureImage) {
            if (skipTextView.getText().toString().equals(getLocalizedString(R.string.recapture_image_text))) {
                margin = getResources().getDimensionPixelSize(R.dimen.d_110dp);

                FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                cameraParams.setMargins(0, 0, 0, margin); // left, top, right, bottom

                cameraBgLayout.setPadding(0, 0, 0, 0);
                cameraBgLayout.setLayoutParams(cameraParams);

                Applanga.setText(skipTextView, getLocalizedString(R.string.skip_this_question));
                Applanga.setText(captureButton, getLocalizedString(R.string.capture_image_text));

            } else if (imageCapture == null) {
                // The camera is not bound yet, so the press does nothing and the labels stay
                // unchanged.
                return;
            } else {
                margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
                padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
                int bottom = getResources().getDimensionPixelSize(R.dimen.d_120dp);

                FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                cameraParams.setMargins(padding, margin, padding, bottom); // left, top, right, bottom

                cameraBgLayout.setPadding(padding, margin, padding, padding); // left, top, right, bottom
                skipTextView.setVisibility(View.VISIBLE);

                // takePicture is asynchronous; the wait dialog shown below is dismissed later, in
                // onFileSaved or in onError.
                captureImageToFile();

                Applanga.setText(skipTextView, getLocalizedString(R.string.recapture_image_text));
                Applanga.setText(captureButton, getLocalizedString(R.string.done));
                switchCameraButton.setVisibility(View.GONE);

                Util.showProgressDialog(getContext(), getLocalizedString(R.string.please_wait), false);
            }

        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
            padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
            int bottom = getResources().getDimensionPixelSize(R.dimen.d_120dp);

            FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            cameraParams.setMargins(padding, margin, padding, bottom); // left, top, right, bottom

            cameraBgLayout.setPadding(padding, margin, padding, padding); // left, top, right, bottom
            skipTextView.setVisibility(View.VISIBLE);
            Applanga.setText(skipTextView, getLocalizedString(R.string.recapture_image_text));
            Applanga.setText(captureButton, getLocalizedString(R.string.image_capture_use_this_image));
            switchCameraButton.setVisibility(View.GONE);
        }

    }

    protected void saveResult() {

        if (!(TextUtils.isEmpty(urlTextView.getText().toString()) && TextUtils.isEmpty(imagePath))) {
        } else if (!dataConfigureCheck) {
            Toast.makeText(getContext(), getLocalizedString(R.string.recapture_image_text), Toast.LENGTH_LONG).show();
            return;
        } else if (hardNotBlank) {
            showHardCheckDialog(activity);
            return;
        } else if (softNotBlank) {
            showSoftCheckDialog(activity);
            return;
        }

        // The camera is released only when the step is actually about to be saved through
        // callbacks.
        if (callbacks != null && cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (callbacks != null) {
            StepResult result = new StepResult(step);
            ImageModel imagePathModel = new ImageModel();

            // A shown URL takes precedence over a photo. With a URL, the result is flagged as a QR
            // answer holding the trimmed URL; otherwise it holds imagePath.
            if (TextUtils.isEmpty(urlTextView.getText().toString())) {
                imagePathModel.setPath(imagePath);
                imagePathModel.isQRPath = false;
                result.setResult(imagePathModel);
            } else {
                imagePathModel.isQRPath = true;
                imagePathModel.setPath(urlTextView.getText().toString().trim());
                result.setResult(imagePathModel);
            }

            AppLogger.info(LogTags.CAPTURE, "Image captured successfully! Path: %s", imagePath);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }

    private void saveBitmapToFile() {
        // Writes to the same folder and file name as captureImageToFile, so the restored bitmap
        // replaces the step's existing file.
        String pathString = Util.getFilePath() + "/" + step.getFolderName() + "/";
        File path = new File(pathString);
        if (!path.exists()) {
            path.mkdirs();
        }
        final File file = new File(pathString, fileName + ImageCaptureStepLayout.FILE_EXTENSION);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            final FileOutputStream outputStream = new FileOutputStream(file);

            // The JPEG, at quality 100, is written by a runnable posted to the current thread's
            // looper. imagePath is set before the runnable runs, so the write finishes on a later
            // pass of the message loop after saveResult has used the path.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } finally {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1);
            imagePath = file.getAbsolutePath();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void captureImageToFile() {
        // The folder under the app's file path is created when missing, and an existing file for
        // this step is deleted, so each capture starts from an empty file.
        String pathString = Util.getFilePath() + "/" + step.getFolderName() + "/";
        File path = new File(pathString);
        if (!path.exists()) {
            path.mkdirs();
        }
        final File file = new File(path, fileName + ImageCaptureStepLayout.FILE_EXTENSION);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        // Front-camera pictures are flagged as mirrored, so the saved file matches the preview the
        // user saw.
        metadata.setReversedHorizontal(lensFacing == CameraSelector.LENS_FACING_FRONT);
        ImageCapture.OutputFileOptions outputOption = new ImageCapture.OutputFileOptions.Builder(file)
                .setMetadata(metadata)
                .build();
        // The picture is written directly to the file on the background executor, and on success
        // the UI update is posted to the main thread.
        imageCapture.takePicture(outputOption, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                ThreadUtils.runOnUiThread(() -> onFileSaved(file));
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Util.hideProgressDialog();
                exception.printStackTrace();
            }
        });

    }

    private void onFileSaved(File file) {
        // The shown still is the preview's current frame rather than the decoded file.
        // capturedBitmap stays null, so pressing done does not rewrite the file that was just
        // saved.
        Util.hideProgressDialog();
        Bitmap bitmap = previewView.getBitmap();
        capturedImageView.setVisibility(View.VISIBLE);
        capturedImageView.setImageBitmap(bitmap);
        previewView.setVisibility(View.GONE);
        imagePath = file.getAbsolutePath();
        AppLogger.debug("", "imagePath " + imagePath);

    }

    /**
     * Labels and the comparisons in onClick both read through this method, so they always match
     * for the current locale.
     */
    public String getLocalizedString(int resId) {
        return Applanga.getString(getResources(), resId);
    }

    /**
     * Looks up all camera views on each call, resets the screen to capture mode, and starts the
     * preview. When isRestore is true, it also rebuilds the screen from the saved answer.
     */
    public void initLayout(boolean isRestore) {

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        AppLogger.trace(getClass(), "initStepLayout()");
        urlTextView = findViewById(R.id.tvUrl);
        qrUrlLayout = findViewById(R.id.llQRUrl);
        previewView = findViewById(R.id.cPreview);
        cameraBgLayout = findViewById(R.id.ll_camera_bg);
        captureButton = findViewById(R.id.btnCam);
        captureButton.setOnClickListener(this);
        switchCameraButton = findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);
        TextView pageNoTv = findViewById(R.id.page_no);
        Applanga.setText(pageNoTv, 2 + " " + getLocalizedString(R.string.image_capture_page_no) + " " + 2);
        templateImageView = findViewById(R.id.template_image);
        capturedImageView = findViewById(R.id.capturedImage);
        qrUrlLayout.setOnClickListener(this);

        // The template is shown only when both an asset image name and a template URL exist.
        if (step.getImage() != null && !step.getImage().equalsIgnoreCase("") && step.getTemplateImageUrl() != null) {
            templateImageView.setVisibility(VISIBLE);
            templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable image = ResUtils.getDrawableFromAssets(getContext(), step.getImage());
            if (image == null) {
                // fall back to the template file name without folder and extension
                String templateUrl = step.getTemplateImageUrl();
                int nameStart = templateUrl.lastIndexOf('/') + 1;
                int nameEnd = templateUrl.lastIndexOf('.');
                // This keeps the text between the last slash and the last dot, or runs to the end
                // when no dot follows the slash. For "a/b/frame.png", nameStart is 4 and nameEnd
                // is 9, which gives "frame"; for "v1.2/frame", nameEnd 2 is below nameStart 5,
                // which also gives "frame".
                String templateName = templateUrl.substring(nameStart, nameEnd < nameStart ? templateUrl.length() : nameEnd);
                image = ResUtils.getDrawableFromAssets(getContext(), templateName);

            }
            templateImageView.setImageDrawable(image);

        } else {
            templateImageView.setVisibility(GONE);
        }
        if (step != null) {
            // Keeps the lens chosen before a recapture: cameraType 1 restarts the front camera,
            // and otherwise code 0 selects the back camera.
            showPreview(cameraType == 1 ? 2 : 0);
            fileName = step.getIdentifier();
        }

        // The URL area is cleared and the label reset, so a restored answer below starts from
        // capture mode.
        qrUrlLayout.setVisibility(GONE);
        Applanga.setText(urlTextView, "");
        Applanga.setText(captureButton, getLocalizedString(R.string.capture_image_text));

        if (isRestore) {
            if (stepResult != null && stepResult.getResults().size() > 0) {
                try {
                    // A saved answer is normally an ImageModel. When the cast fails, the result is
                    // read as a plain string path, and a non-empty string shorter than 30
                    // characters counts as a URL if the study allows it.
                    imageModel = (ImageModel) stepResult.getResult();
                } catch (Exception ex) {
                    imageModel.setPath((String) stepResult.getResult());
                    if (imageModel.getPath() != null && !imageModel.getPath().isEmpty() && imageModel.getPath().length() < 30) {
                        if (activityAllowed) {
                            imageModel.setQRPath(true);
                        }
                    }
                }

                if (imageModel != null) {
                    if (imageModel.isQRPath && activityAllowed) {
                        qrUrlLayout.setVisibility(View.VISIBLE);
                        Applanga.setText(urlTextView, imageModel.getPath());
                        Applanga.setText(captureButton, getLocalizedString(R.string.done));
                    } else {
                        templateImageView.setVisibility(View.GONE);
                        previewView.setVisibility(View.GONE);

                        // The buttons stay disabled while the image loads, and enableButtons turns
                        // them back on after either success or failure.
                        progressBar.setVisibility(View.VISIBLE);

                        captureButton.setEnabled(false);
                        captureButton.setFocusable(false);
                        skipTextView.setEnabled(false);
                        skipTextView.setFocusable(false);
                        captureButton.setAlpha(0.5f);
                        skipTextView.setAlpha(0.5f);

                        String imagePath = imageModel.getPath();
                        if (!TextUtils.isEmpty(imagePath)) {
                            // A path containing http is loaded as a remote address, and anything
                            // else as a local file.
                            if (imagePath.contains("http")){
                                this.imagePath = imageModel.getPath();

                                Glide.with(getContext())
                                        .asBitmap()
                                        .load(imagePath)
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                enableButtons();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                return false;
                                            }
                                        })
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                                showCapturedBitmap(resource);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                            }else{

                                File imgFile = new File(imageModel.getPath());
                                Uri imageUri = Uri.fromFile(imgFile);

                                Glide.with(getContext())
                                        .asBitmap()
                                        .load(imageUri)
                                        .signature(new ObjectKey(imgFile.lastModified()))
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                enableButtons();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                return false;
                                            }
                                        })
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                                showCapturedBitmap(resource);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                            }
                            // Puts the frame and labels into the post-capture state, as
                            // setCaptureState(true) does, so the next press saves the restored
                            // image.
                            int margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
                            int padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
                            int bottom = getResources().getDimensionPixelSize(R.dimen.d_120dp);

                            FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);

                            cameraParams.setMargins(padding, margin, padding, bottom); // left, top, right, bottom

                            cameraBgLayout.setPadding(padding, margin, padding, padding); // left, top, right, bottom
                            skipTextView.setVisibility(View.VISIBLE);

                            Applanga.setText(skipTextView, getLocalizedString(R.string.recapture_image_text));
                            Applanga.setText(captureButton, getLocalizedString(R.string.image_capture_use_this_image));
                            switchCameraButton.setVisibility(View.GONE);
                        } else {
                            previewView.setVisibility(View.VISIBLE);

                            // The recapture label is set first so that setCaptureState(false)
                            // takes its reset branch instead of taking a picture; the skip label
                            // is then put back.
                            Applanga.setText(skipTextView, getLocalizedString(R.string.recapture_image_text));
                            Applanga.setText(captureButton, getLocalizedString(R.string.capture_image_text));

                            setCaptureState(false);
                            Applanga.setText(skipTextView, getLocalizedString(R.string.skip_this_question));

                            templateImageView.setVisibility(VISIBLE);
                            templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            Drawable image = ResUtils.getDrawableFromAssets(getContext(), step.getImage());
                            templateImageView.setImageDrawable(image);
                        }
                    }
                }
            }
        }
        // When questions are disabled, the skip view stops reacting to taps.
        if (PinCodeActivity.isDisableQuestion) {
            skipTextView.setClickable(false);
            skipTextView.setEnabled(false);
        }
    }

    private void showCapturedBitmap(Bitmap resource) {
        capturedImageView.setVisibility(View.VISIBLE);
        capturedImageView.setImageBitmap(resource);
        // Keeping the bitmap means the done press writes it back to the step's file before saving.
        capturedBitmap = resource;
        enableButtons();
    }

    private void enableButtons() {
        progressBar.setVisibility(View.GONE);
        captureButton.setEnabled(true);
        captureButton.setFocusable(true);
        skipTextView.setEnabled(true);
        skipTextView.setFocusable(true);
        captureButton.setAlpha(1f);
        skipTextView.setAlpha(1f);
    }

    private void showHardCheckDialog(Context context) {
        // Shows only a cancel button, so a hard check leaves no way to save without an answer.
        Applanga.setNegativeButton(Applanga.setMessage(new AlertDialog.Builder(context), R.string.rsb_hard_not_empty_data_check), R.string.label_cancel, null).create().show();
    }

    private void showSoftCheckDialog(Context context) {
        // The soft check is recorded on stepResult before the dialog appears, so it stays attached
        // even if the user cancels.
        List<Datacheck> dataChecks = new ArrayList<>();
        dataChecks.add(new Datacheck(softCheckId, "SOFT", Applanga.getString(getResources(), R.string.rsb_soft_not_empty_data_check)));
        stepResult.setDataChecks(dataChecks);
        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(context), R.string.rsb_soft_not_empty_data_check), R.string.label_continue,
                (dialog, which) -> onDialogContinue(dialog, which)), R.string.label_cancel, null).create().show();
    }

    private void onDialogContinue(DialogInterface dialog, int which) {
        // Continuing saves the stepResult from initialize, which carries the data check, rather
        // than a new result holding an image path.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

}
