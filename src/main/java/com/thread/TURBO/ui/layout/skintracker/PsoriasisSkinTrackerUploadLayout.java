/*
 * Runs one photo-upload step of the skin tracker. On initialize it uploads the image path the step
 * supplies and files the value from ValueHolder into a stored image list for the current body
 * area. A counter on the step limits how many extra photos of that area can be taken.
 * Util.getPrefs supplies the area list, whose first entry is the area being photographed; per-area
 * image lists live in preferences under upperImageModel, shoulderImageModel and lowerImageModel.
 * Upload outcomes arrive through RxJava on the main thread and drive the status text, the overlay
 * and the retry dialogs. When Next empties the area list, getUploadJson builds the final JSON and
 * clears the stored images.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ResourceColors;

import com.applanga.android.Applanga;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PsoriasisImageModel;
import com.thread.TURBO.model.PsoriasisModel;
import com.thread.TURBO.utils.Util;

import app.session.ValueHolder;
import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.SkinLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class PsoriasisSkinTrackerUploadLayout extends RelativeLayout implements StepLayout, View.OnClickListener, SkinLayout {
    private StepCallbacks callbacks;
    private PsoriasisSkinTrackerUploadStep step;
    private StepResult<Object> stepResult;

    private Button nextButton;
    private AppCompatTextView statusText;
    /**
     * Success text read from the inflated layout before any change, reused on success because a
     * failure overwrites statusText with the retry text.
     */
    private CharSequence uploadedText;
    /**
     * True while the view is off the window; the upload callbacks check it before touching views
     * or showing dialogs.
     */
    private boolean detached;

    // Used for upload
    public String userToken;
    /**
     * Copied from the step in initialize; the value noImagePath means no photo was taken, and
     * uploadImage then skips the network call.
     */
    public String imagePath;

    private View progressView;
    private Button takeAnotherButton;
    private final Context context;
    /**
     * Counts Take another taps on this layout instance; at the third tap the button is hidden.
     */
    private int clickCount = 0;

    /**
     * In-memory lists that onUploadResult stores for an area only when preferences hold no list
     * for it yet; otherwise the new image goes onto the stored list.
     */
    private final List<PsoriasisImageModel> upperImages = new ArrayList<>();
    private final List<PsoriasisImageModel> shoulderImages = new ArrayList<>();
    private final List<PsoriasisImageModel> lowerImages = new ArrayList<>();

    public PsoriasisSkinTrackerUploadLayout(Context context) {
        super(context);
        this.context = context;
    }

    private void hideProgress() {
        progressView.setVisibility(GONE);
    }
    private void onTakeAnotherPhotoClicked(View view)
    {
        clickCount++;
        // Example: the third tap makes clickCount 3, which hides the button before navigating back
        // for the photo.
        if (clickCount>=3) {
            takeAnotherButton.setVisibility(View.GONE);
        }
        takeAnotherPhoto();
    }
    private void onRetryDialogPositive(DialogInterface dialog, int i) {
        uploadImage();
    }

    private void onRetryDialogNegative(DialogInterface dialog, int i) {
        // Cancelling the offline dialog goes back a step without removing stored images.
        goBackKeepingImages();
    }

    /**
     * Returns to the previous step with takeAnother cleared and IMAGE_PATH saved. Unlike
     * isBackEventConsumed, it leaves the stored image lists and takeAnotherPhotoCount untouched.
     */
    private void goBackKeepingImages() {
        ArrayList<String> getPrefs = Util.getPrefs();
        // The step's current area is updated only when the area list still has an entry.
        if (!getPrefs.isEmpty()) {
            step.setCurrentArea(getPrefs.get(0));
        }
        step.takeAnother = false;
        stepResult.setResultForIdentifier("IMAGE_PATH", imagePath);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
    }
    private void showProgress() {
        progressView.setVisibility(VISIBLE);
        progressView.setAlpha(0f);
    }
    /**
     * Builds the final result: one map per body part chosen in the PsoriasisSideSkinTracker step,
     * with device type, id, body part, estimate and side. Each of the three known areas also gets
     * its stored images, each with a path and a score.
     */
    private void getUploadJson () {

        if(stepResult == null) {
            stepResult = new StepResult<>(step);
        }
        // The area answers are read from another step's result through the hosting
        // ViewTaskActivity, so this layout must sit in that activity or the cast fails.
        StepResult<Object> taskResult = ((ViewTaskActivity) getContext())
                .getTaskResult()
                .getStepResult("PsoriasisSideSkinTracker");

        ArrayList<PsoriasisModel> psoriasisRadio = (ArrayList<PsoriasisModel>) taskResult.getResultForIdentifier("set");
        List<HashMap<String, Object>> model = new ArrayList<>();

        // No list under set means there is no side-step answer: the error dialog is shown and no
        // JSON or upload status is written.
        if(psoriasisRadio == null) {
            showErrorDialog();
            return;
        } else if (psoriasisRadio.isEmpty()) {
            HashMap<String, Object> r1 = new HashMap<>();
            r1.put("deviceType", "Android");
            r1.put("id", "i_don_t_have_psoriasis");
            r1.put("bodyPart", "I don't have any psoriasis right now");
            model.add(r1);

        } else {
            for (int i = 0; i < psoriasisRadio.size(); i++) {
                HashMap<String, Object> r = new HashMap<>();
                PsoriasisModel r2 = psoriasisRadio.get(i);
                r.put("deviceType", "Android");
                r.put("id", r2.getId());
                r.put("bodyPart", r2.getBodyPart());
                r.put("estimatePercentage", r2.getEstimate());
                r.put("lesionSide", r2.getSide());

                // Body part labels are compared case-insensitively with the three fixed area
                // labels, and each label picks its own preference key.
                if (r2.getBodyPart().equalsIgnoreCase("Upper body and neck")) {
                    List<HashMap<String, Object>> images = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> getUpperImageModelList = Util.getImagesFromPref();
                    if (getUpperImageModelList.get("upperImageModel") != null) {
                        for (int j = 0; j < getUpperImageModelList.get("upperImageModel").size(); j++) {
                            HashMap<String, Object> imageModels = new HashMap<>();
                            imageModels.put("path", getUpperImageModelList.get("upperImageModel").get(j).getImage());
                            imageModels.put("score", getUpperImageModelList.get("upperImageModel").get(j).getScore());
                            images.add(imageModels);
                        }
                        // The images key is added only when a stored list exists for the area, so
                        // an area with no list has no images entry at all.
                        r.put("images", images);
                    }

                } else if (r2.getBodyPart().equalsIgnoreCase("Shoulders, arms and hands")) {
                    List<HashMap<String, Object>> images = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> getShoulderImageModelList = Util.getImagesFromPref();
                    if (getShoulderImageModelList.get("shoulderImageModel") != null) {
                        for (int j = 0; j < getShoulderImageModelList.get("shoulderImageModel").size(); j++) {
                            HashMap<String, Object> imageModels = new HashMap<>();
                            imageModels.put("path", getShoulderImageModelList.get("shoulderImageModel").get(j).getImage());
                            imageModels.put("score", getShoulderImageModelList.get("shoulderImageModel").get(j).getScore());
                            images.add(imageModels);
                        }
                        r.put("images", images);
                    }
                } else if (r2.getBodyPart().equalsIgnoreCase("Lower body, legs and feet")) {
                    List<HashMap<String, Object>> images = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> getLowerImageModelList = Util.getImagesFromPref();
                    if (getLowerImageModelList.get("lowerImageModel") != null) {
                        for (int j = 0; j < getLowerImageModelList.get("lowerImageModel").size(); j++) {

                            HashMap<String, Object> imageModels = new HashMap<>();
                            imageModels.put("path", getLowerImageModelList.get("lowerImageModel").get(j).getImage());
                            imageModels.put("score", getLowerImageModelList.get("lowerImageModel").get(j).getScore());
                            images.add(imageModels);
                        }
                        r.put("images", images);
                    }
                } else {
                    // unknown body parts are left out of the result
                    continue;
                }
                model.add(r);
            }
        }
        // Stored images are cleared only after being copied into model, and the side layout's
        // shared savedModels list is emptied too; from here the JSON string holds the only copy
        // this code keeps.
        Util.removeAllImagePrefs();
        if (PsoriasisSideLayoutSkinTracker.savedModels != null) {
            PsoriasisSideLayoutSkinTracker.savedModels.clear();
        }
        // HTML escaping is off, so characters such as the apostrophe in the no-psoriasis label are
        // written as-is instead of as unicode escapes.
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(model);
        stepResult.setResultForIdentifier("finalSkinTrackerResult", json);
        stepResult.setResultForIdentifier("uploadstep", "success");
    }
    private void onErrorDialogNegative(DialogInterface dialog, int i) {
        goBackKeepingImages();
    }

    private void onErrorDialogPositive(DialogInterface dialog, int i) {
        uploadImage();
    }

    private void onUploadError(Throwable throwable) throws Exception {
        // Unless the view is detached, a failed upload shows the retry text and the error dialog
        // and fades out the overlay. Tapping the status text while it shows the retry text uploads
        // again through onClick.
        if (detached) {
            return;
        }
        statusText.setVisibility(View.VISIBLE);
        showErrorDialog();
        Applanga.setText(statusText, R.string.try_again);
        hideLoading();
    }

    private void onUploadResult(Boolean aBoolean) throws Exception {
        // The Boolean tells whether the upload succeeded; on success the value held in ValueHolder
        // is what gets recorded as the image.
        if (aBoolean) {
            AppLogger.debug("Psoriasis Image Upload At Path", ValueHolder.INSTANCE.getValue());
            // A null or empty value skips recording, but the success text is still shown below.
            if (ValueHolder.INSTANCE.getValue() != null && !ValueHolder.INSTANCE.getValue().isEmpty()) {
                ArrayList<String> getPrefs = Util.getPrefs();

                // The first area in the list is the one being photographed, so the list must not
                // be empty here. Example: for the first upper-body photo the stored list is null,
                // so upperImages with that one model is saved.
                if (getPrefs.get(0).equalsIgnoreCase("Upper body and neck")) {
                    PsoriasisImageModel upperImageModel = new PsoriasisImageModel();
                    upperImageModel.setImage(ValueHolder.INSTANCE.getValue());
                    upperImages.add(upperImageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> getUpperImageModelList = Util.getImagesFromPref();
                    if (getUpperImageModelList.get("upperImageModel") != null) {
                        List<PsoriasisImageModel> newUpperList = getUpperImageModelList.get("upperImageModel");
                        newUpperList.add(upperImageModel);
                        Util.setUpperImageModelPrefs(newUpperList);
                    } else {
                        Util.setUpperImageModelPrefs(upperImages);
                    }
                }
                if (getPrefs.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                    PsoriasisImageModel shoulderImageModel = new PsoriasisImageModel();
                    shoulderImageModel.setImage(ValueHolder.INSTANCE.getValue());
                    shoulderImages.add(shoulderImageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> getShoulderImageModelList = Util.getImagesFromPref();
                    if (getShoulderImageModelList.get("shoulderImageModel") != null) {
                        List<PsoriasisImageModel> newShoulderList = getShoulderImageModelList.get("shoulderImageModel");
                        newShoulderList.add(shoulderImageModel);
                        Util.setShoulderImageModelPrefs(newShoulderList);
                    } else {
                        Util.setShoulderImageModelPrefs(shoulderImages);
                    }
                }
                if (getPrefs.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                    PsoriasisImageModel lowerImageModel = new PsoriasisImageModel();
                    lowerImageModel.setImage(ValueHolder.INSTANCE.getValue());
                    lowerImages.add(lowerImageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> getLowerImageModelList = Util.getImagesFromPref();
                    if (getLowerImageModelList.get("lowerImageModel") != null) {
                        List<PsoriasisImageModel> newLowerList = getLowerImageModelList.get("lowerImageModel");
                        newLowerList.add(lowerImageModel);
                        Util.setLowerImageModelPrefs(newLowerList);
                    } else {
                        Util.setLowerImageModelPrefs(lowerImages);
                    }
                }
            }
            if (!detached) {
                statusText.setText(uploadedText);
                statusText.setVisibility(View.VISIBLE);
                hideLoading();
            }
        } else if (!detached) {
            statusText.setVisibility(View.VISIBLE);
            Applanga.setText(statusText, R.string.try_again);
            hideLoading();
            showErrorDialog();
        }
    }

    private void uploadImage() {
        MainApp.dataProvider.getUserId();
        MainApp.dataProvider.getStudyId();
        // The access token comes from the step's session. With a null imagePath nothing below
        // runs, and the overlay shown by initialize stays up.
        userToken = step.getSession().getAccessToken();
        if (imagePath != null) {
            // noImagePath means there is no photo: the button reads Done, the status text appears
            // and loading ends without any network call.
            if (imagePath.equals("noImagePath")) {
                Applanga.setText(nextButton, ResourceColors.getString(R.string.done));
                statusText.setVisibility(View.VISIBLE);
                hideLoading();
            } else {
                // When offline, checkNetwork shows a retry dialog instead and nothing is sent; its
                // Try again calls this method again.
                if (checkNetwork()) {
                    // The upload runs on the io scheduler and its outcome is delivered on the
                    // Android main thread, because both callbacks update views.
                    MainApp.dataProvider.uploadImage(imagePath, userToken)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::onUploadResult, this::onUploadError);
                }
            }
        }
    }
    /**
     * Sets the photo count back to 1 when the first listed area differs from the step's current
     * area, meaning the user has moved on to a new area.
     */
    public void resetPrefsIfChanged() {
        ArrayList<String> getPrefs = Util.getPrefs();
        String area;
        if (!getPrefs.isEmpty()) {
            area = getPrefs.get(0);
            if (!step.getCurrentArea().equals(area)) {
                step.setPhotoCount(1);
                // Reset the photo count if the prefs have changed
            }
        }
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
    @Override
    public void initialize(Step step1, StepResult result) {
        this.step = (PsoriasisSkinTrackerUploadStep) step1;
        // A null result is replaced by a fresh StepResult, so getUploadJson and the back handlers
        // always have one to write into.
        this.stepResult = (result != null) ? result : new StepResult<>(step1);

        if(step1 != null) {
            this.imagePath = ((PsoriasisSkinTrackerUploadStep) step1).imagePath;
        }
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_skintracker_psoriasis_upload, this, true);
        ArrayList<String> getPrefs = Util.getPrefs();
        progressView = findViewById(R.id.progress);
        showLoading();
        nextButton = findViewById(R.id.next_btn);
        statusText = findViewById(R.id.tv_upload_successful);
        // The layout's initial status text is captured as the success message before the view is
        // hidden.
        uploadedText = statusText.getText();
        statusText.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        statusText.setOnClickListener(this);

        // Exceptions thrown while starting the upload are logged, so the rest of the screen is
        // still set up.
        try {
            uploadImage();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.error("Exception In calling", ex.getMessage());
        }
        // Add a check for changing areas
        resetPrefsIfChanged();

        loadAreaPrefs(context);
        takeAnotherButton = findViewById(R.id.btnTakeAnotherPhoto);
        // resetPrefsIfChanged has just run, so a new area starts from 1. Example: count 1 or 2
        // becomes 2 or 3 and Take another is shown; at 3 the button is hidden.
        if (step.getPhotoCount()<=2) {// only allowed 3 photos per area
            step.setPhotoCount(step.getPhotoCount()+1);
            takeAnotherButton.setVisibility(VISIBLE);
        } else {
            takeAnotherButton.setVisibility(GONE);
        }

        takeAnotherButton.setOnClickListener(view -> onTakeAnotherPhotoClicked(view));
        // Next removes the current area, so with at most one area left the label is next, and with
        // more it reads go to next area.
        if (getPrefs.size() <= 1) {
            Applanga.setText(nextButton, ResourceColors.getString(R.string.next));
        } else {
            Applanga.setText(nextButton, ResourceColors.getString(R.string.go_to_next_area));
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back drops the last image stored for the current area, lowers takeAnotherPhotoCount,
        // then returns to the previous step with takeAnother cleared.
        ArrayList<String> getPrefs = Util.getPrefs();
        String area = null;
        if (!getPrefs.isEmpty()) {
            area = getPrefs.get(0);
            step.setCurrentArea(area);
        }
        HashMap<String, ArrayList<PsoriasisImageModel>> getImageModelList = Util.getImagesFromPref();
        // if back pressed of the lst image, this should update that step's photo count of takeAnother. Eg, if on the 3rd image and hit back, this should set the photo count to 2
        for (Map.Entry<String, ArrayList<PsoriasisImageModel>> entry : getImageModelList.entrySet()) {
            String modelType = entry.getKey();
            ArrayList<PsoriasisImageModel> modelArrayList = entry.getValue();
            // Only the entry whose key matches the current area is trimmed. Example: area
            // Shoulders, arms and hands with three stored images keeps two, and the counter drops
            // by one.
            if (!TextUtils.isEmpty(area) && area.equalsIgnoreCase("Upper body and neck") && modelType.equalsIgnoreCase("upperImageModel")) {
                if (modelArrayList != null && modelArrayList.size()>0){
                    // get the last added item to the model list and delete it
                    modelArrayList.remove(modelArrayList.size() - 1);
                    Util.setUpperImageModelPrefs(modelArrayList);
                    step.takeAnotherPhotoCount--;
                }
            }
            if (!TextUtils.isEmpty(area) && area.equalsIgnoreCase("Shoulders, arms and hands") && modelType.equalsIgnoreCase("shoulderImageModel")) {
                if (modelArrayList != null && modelArrayList.size()>0){
                    // get the last added item to the model list and delete it
                    modelArrayList.remove(modelArrayList.size() - 1);
                    Util.setShoulderImageModelPrefs(modelArrayList);
                    step.takeAnotherPhotoCount--;
                }
            }
            if (!TextUtils.isEmpty(area) && area.equalsIgnoreCase("Lower body, legs and feet") && modelType.equalsIgnoreCase("lowerImageModel")) {
                if (modelArrayList != null && modelArrayList.size()>0){
                    // get the last added item to the model list and delete it
                    modelArrayList.remove(modelArrayList.size() - 1);
                    Util.setLowerImageModelPrefs(modelArrayList);
                    step.takeAnotherPhotoCount--;
                }
            }
        }
        step.takeAnother = false;
        // The image path is saved under IMAGE_PATH before going back, as in goBackKeepingImages.
        stepResult.setResultForIdentifier("IMAGE_PATH", imagePath);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void loadAreaPrefs(Context c) {
        SharedPreferences pref = c.getSharedPreferences("psoriasisArea", Context.MODE_PRIVATE); // 0 - for private mode
        boolean upperBody = pref.getBoolean("Upper_Checkbox", false);
        boolean shoulderBody = pref.getBoolean("Shoulder_Checkbox", false);
        boolean lowerBody = pref.getBoolean("Lower_Checkbox", false);
        boolean havePso = pref.getBoolean("No_Psoriasis_Checkbox", false);
    }

    /**
     * Returns false and shows a non-cancelable dialog when offline: Try again reruns uploadImage,
     * and Cancel goes back keeping the stored images.
     */
    public boolean checkNetwork() {
        if (!Util.isNetworkAvailable(context)) {
            Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setTitle(new AlertDialog.Builder(context, R.style.my_dialog).setCancelable(false),
                            Applanga.getString(getResources(), R.string.INTERNET_CONNECTION_REQUIRED_TRY_AGAIN)),
                            Applanga.getString(getResources(), R.string.try_again), (dialog, id) -> onRetryDialogPositive(dialog, id)),
                    Applanga.getString(getResources(), R.string.label_cancel), (dialog, id) -> onRetryDialogNegative(dialog, id))
                    .create().show();
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable, so the user must pick one button: Try again reruns uploadImage, and Cancel
     * calls goBackKeepingImages.
     */
    public void showErrorDialog() {
        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setTitle(new AlertDialog.Builder(context, R.style.my_dialog).setCancelable(false),
                        Applanga.getString(getResources(), R.string.SOMETHING_WENT_WRONG)),
                        Applanga.getString(getResources(), R.string.try_again), (dialog, id) -> onErrorDialogPositive(dialog, id)),
                Applanga.getString(getResources(), R.string.label_cancel), (dialog, id) -> onErrorDialogNegative(dialog, id))
                .create().show();
    }

    /**
     * Navigates back with takeAnother true and the step's current area taken from the first listed
     * entry, when there is one.
     */
    public void takeAnotherPhoto() {
        ArrayList<String> getPrefs = Util.getPrefs();
        String area;
        if (!getPrefs.isEmpty()) {
            area = getPrefs.get(0);
            step.setCurrentArea(area);
        }

        // set take another flag to true if we want to take another photo of the same area
        step.takeAnother = true;
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // Removes the current area from the list; if none remain, the button shows Done
                // and getUploadJson builds the final result before moving on.
                ArrayList<String> getPrefs = Util.getPrefs();
                if(getPrefs !=null) {
                    Util.removeSinglePrefs(getPrefs);
                    if (getPrefs.size() == 0) {
                        Applanga.setText(nextButton, ResourceColors.getString(R.string.done));
                        getUploadJson();
                    }
                    ((ViewTaskActivity) getContext())
                            .getTaskResult()
                            .getStepResult("PsoriasisSideSkinTracker")
                            .setResultForIdentifier("radioId", null);

                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
                }

                break;
            case R.id.tv_upload_successful:
                // The status text works as a retry control only while it shows the try again
                // string.
                if (statusText.getText().toString().equals(ResourceColors.getString(R.string.try_again))) {
                    uploadImage();
                }
                break;
            default:
                // no op
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The flag is reset on reattach, so upload callbacks update views again.
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before the superclass call, so a callback that arrives during detach already sees
        // it.
        detached = true;
        super.onDetachedFromWindow();
    }
}
