/*
 * Uploads the lesion photo saved by the photo step as soon as the screen is initialized, then
 * records the outcome in the step result. initialize reads the local path from the study manager
 * and calls startUpload. startUpload checks connectivity and runs the upload on an RxJava IO
 * thread, with results delivered on the main thread. On success, onUploadResult takes the remote
 * path from the ValueHolder singleton, stores it in the study manager and builds a JSON result. On
 * failure a dialog offers retry, which reruns startUpload, or cancel, which saves a move back. The
 * detached flag keeps late results from touching views after the screen leaves the window.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.session.ValueHolder;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

import com.applanga.android.Applanga;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import java.io.File;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class UplodLayoutTargetLesion extends RelativeLayout
        implements StepLayout, View.OnClickListener {
    private StepCallbacks callbacks;
    private StepResult<Object> result;
    private TargetLesionUploadStep uploadStep;
    private AppCompatTextView uploadSuccessText;
    public String localImagePath;
    /**
     * Set by window attach and detach, and read on the main thread by the upload callbacks.
     */
    private boolean detached;

    public UplodLayoutTargetLesion(Context context) {
        super(context);
    }

    public UplodLayoutTargetLesion(Context context, AttributeSet set) {
        super(context, set);
    }

    public UplodLayoutTargetLesion(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    /**
     * Stores a JSON array with one object under "finalresult" and "success" under "uploadstep".
     * For example: [{"deviceType":"Android","id":"Target
     * Lesion","images":[{"path":"<remote>","score":"76.96031"}]}].
     */
    private void buildUploadResult(String remoteImagePath) {
        if (result == null) {
            result = new StepResult<>(uploadStep);
        }

        JsonArray imageResults = new JsonArray();
        JsonObject imageResult = new JsonObject();

        imageResult.addProperty("path", remoteImagePath);
        imageResult.addProperty("score", "76.96031");

        imageResults.add(imageResult);

        JsonObject resultObject = new JsonObject();

        resultObject.addProperty("deviceType", "Android");
        resultObject.addProperty("id", "Target Lesion");
        resultObject.add("images", imageResults);

        JsonArray array = new JsonArray();

        array.add(resultObject);

        String finalResult = new GsonBuilder().disableHtmlEscaping().create().toJson(array);

        result.setResultForIdentifier("finalresult", finalResult);
        result.setResultForIdentifier("uploadstep", "success");

        // Removes the local copy after a successful upload; the study manager's path is cleared
        // only when the delete succeeds.
        File localFile = new File(MainApp.studyManager.getTargetLesion().localPath);

        if (localFile.exists() && localFile.delete()) {
            MainApp.studyManager.setTargetLesionLocalPath(null);
        }
    }

    private void onNoInternetRetry(DialogInterface dialog, int which) {
        startUpload();
    }

    private void onNoInternetCancel(DialogInterface dialog, int which) {
        isBackEventConsumed();
    }

    private void onTryAgainRetry(DialogInterface dialog, int which) {
        startUpload();
    }

    private void onTryAgainCancel(DialogInterface dialog, int which) {
        isBackEventConsumed();
    }

    /**
     * A false result shows the retry text and dialog; a true result with an empty ValueHolder
     * value shows the success text without recording a remote path.
     */
    private void onUploadResult(Boolean isSuccessful) throws Exception {
        ValueHolder valueHolder = ValueHolder.INSTANCE;

        if (isSuccessful) {
            if (valueHolder.getValue() != null && !valueHolder.getValue().isEmpty()) {
                String remoteImagePath = valueHolder.getValue();

                MainApp.studyManager.setTargetLesionS3Path(remoteImagePath);

                String outlinePath = MainApp.studyManager.getTargetLesion().outlinePath; // this photo's outline; the OUTLINE_PATH pref holds the last run's until Complete

                // The JSON result is built only when this lesion has an outline path; otherwise
                // the remote path goes to onImageUploaded.
                if (!TextUtils.isEmpty(outlinePath)) {
                    try {
                        buildUploadResult(remoteImagePath);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    onImageUploaded(remoteImagePath);
                }
            }

            if (!detached) {
                uploadSuccessText.setVisibility(VISIBLE);
            }
        } else if (!detached) {
            uploadSuccessText.setVisibility(VISIBLE);
            Applanga.setText(uploadSuccessText, R.string.try_again);

            showUploadErrorDialog();
        }
    }

    /**
     * Stream errors show the same retry dialog and text as an unsuccessful result, unless the view
     * has already left the window.
     */
    private void onUploadError(Throwable throwable) throws Exception {
        if (detached) {
            return;
        }

        uploadSuccessText.setVisibility(VISIBLE);
        showUploadErrorDialog();

        Applanga.setText(uploadSuccessText, R.string.try_again);
    }

    private void startUpload() {
        String uploadURL = uploadStep.getUploadConfig().getUploadUrl();

        // Stays null when initialize found no local path; then nothing is uploaded and no status
        // text appears.
        if (localImagePath == null) {
            return;
        }

        // "noImagePath" is the marker the completion step writes on Back; there is nothing to
        // upload, so only the status text is shown.
        if (localImagePath.equals("noImagePath")) {
            uploadSuccessText.setVisibility(VISIBLE);
        } else if (isNetworkReady()) {
            MainApp.dataProvider.uploadImage(localImagePath, uploadURL)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUploadResult, this::onUploadError);
        }
    }

    public void onImageUploaded(String remoteImagePath) {
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        uploadStep = (TargetLesionUploadStep) step;
        this.result = result != null ? result : new StepResult<>(step);

        String localPath = MainApp.studyManager.getTargetLesion().localPath;

        if (!TextUtils.isEmpty(localPath)) {
            localImagePath = localPath;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layout_target_lesion_psoriasis_upload, this, true);

        findViewById(R.id.progress);

        View nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        uploadSuccessText = findViewById(R.id.tv_upload_successful);
        // Hidden until an upload outcome or the no-image marker shows it; it is also clickable
        // and, like the Next button, advances the step.
        uploadSuccessText.setVisibility(GONE);
        uploadSuccessText.setOnClickListener(this);

        startUpload();
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, uploadStep, result);
        // Returns false after asking the host to go back; the cancel buttons of both dialogs also
        // come through here.
        return false;
    }

    public boolean isNetworkReady() {
        if (!Util.isNetworkAvailable(getContext())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext()).setCancelable(false);

            Applanga.setTitle(alertDialog, Applanga.getString(getResources(), R.string.no_internet));
            Applanga.setPositiveButton(alertDialog, Applanga.getString(getResources(), R.string.try_again), this::onNoInternetRetry);
            Applanga.setNegativeButton(alertDialog, Applanga.getString(getResources(), R.string.label_cancel), this::onNoInternetCancel);

            alertDialog.create().show();

            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Both the Next button and the status text advance with the current result, whether or not
        // an upload has finished.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, uploadStep, result);
    }

    public void showUploadErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext()).setCancelable(false);

        Applanga.setTitle(alertDialog, Applanga.getString(getResources(), R.string.no_internet));
        Applanga.setPositiveButton(alertDialog, Applanga.getString(getResources(), R.string.try_again), this::onTryAgainRetry);
        Applanga.setNegativeButton(alertDialog, Applanga.getString(getResources(), R.string.label_cancel), this::onTryAgainCancel);

        alertDialog.create().show();
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before teardown so results arriving afterwards skip view updates and dialogs.
        detached = true;
        super.onDetachedFromWindow();
    }
}
