/*
 * Shows a closing step in a step flow, with an image, a title, a progress view and a submit bar
 * whose main button moves on. initialize inflates and binds the views, then checks the step
 * identifier; for "VerificationConfirmationStep" it reads email, code and password from the step,
 * creates a SignInPresenter and attaches this view to it. A click on that step submits the
 * credentials, and the presenter's onEmailVerified leads to onContinue, which marks "change_email"
 * false and saves the step result. Any other step saves with ACTION_NEXT and a null result as soon
 * as the button is clicked. setCallbacks must run before a click or a back press, because both use
 * the callbacks.
 */
package com.thread.TURBO.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ThankyouStepLayout extends RelativeLayout
        implements StepLayout, VerificationView {

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.progress)
    View mProgressBar;
    @BindView(R.id.title)
    TextView mTitle;
    private StepCallbacks callbacks;
    private Step step;
    /**
     * Never null once initialize has run, because a missing result is replaced there.
     */
    private StepResult result;
    private Context context;
    /**
     * Assigned only when the identifier matches the verification step; stays null otherwise.
     */
    private VerificationConfirmationStep verificationStep;
    private String email;
    private String code;
    private String password;
    /**
     * Created only for the verification step, and only the verification branches call it.
     */
    private ConfirmationPresenter presenter;
    private DocumentSubmitBar submitBar;

    public ThankyouStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ThankyouStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ThankyouStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Exact, case-sensitive comparison of the step identifier.
     */
    private boolean isVerificationStep(Step step) {
        return step.getIdentifier().equals("VerificationConfirmationStep");
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void onStartClicked(Step step, View view) {
        proceedWithStep(step);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void dismissErrorDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Made visible but fully transparent, so the animated version can fade it in from zero.
     */
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setAlpha(0f);
    }

    /**
     * This path saves with a null result, while onContinue passes the stored result.
     */
    private void proceedWithStep(Step step) {
        if (isVerificationStep(step)) {
            presenter.submitCredentials(email, password, code);
        } else {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
        }
    }

    @Override
    public void showNonCancelableError(String errorMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        Applanga.setMessage(alertDialog, errorMessage);
        // AlertDialog closes on a button press by itself, so an empty handler still closes this
        // dialog even though it cannot be cancelled.
        Applanga.setPositiveButton(alertDialog, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> ignoreDialog(dialog, which));
        Dialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showAlert(String error) {
        // Uses the context stored by the constructor rather than getContext().
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        Applanga.setPositiveButton(Applanga.setMessage(alertDialog, error), Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissErrorDialog(dialog, which)).create().show();
    }

    @Override
    public void onEmailVerified() {
        onContinue();
    }

    @Override
    public void showWarning(String warning) {
    }

    @Override
    public void showProgressAnimated() {
        // A ViewPropertyAnimator starts on its own; the start action sets alpha to 0 and makes the
        // view visible, then alpha rises to 1.
        mProgressBar.animate()
                .alpha(1)
                .withStartAction(() -> showProgress());
    }

    @Override
    public void hideProgressAnimated() {
        // The view fades to transparent and is set to GONE only when the animation ends.
        mProgressBar.animate()
                .alpha(0)
                .withEndAction(() -> hideProgress());
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result becomes a fresh StepResult for this step, so onContinue can always write
        // to it.
        this.result = result == null ? new StepResult<>(step) : result;

        if (isVerificationStep(step)) {
            verificationStep = (VerificationConfirmationStep) step;
        }

        // attachToRoot is true, so the layout is added to this view and the returned view is this
        // layout.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_thankyou, this, true);
        ButterKnife.bind(this, view);
        submitBar = view.findViewById(R.id.startBtn);
        submitBar.initButtons();
        submitBar.resetButtonStyles();
        submitBar.setNextButtonVisible();
        submitBar.setNextActionViewEnabled(true);
        submitBar.setNextButtonTitle(ResourceColors.getString(R.string.start));
        // The listener captures the step given to initialize.
        submitBar.getNextActionView().setOnClickListener(v -> onStartClicked(step, v));
        // Touches are dropped while another window covers this view.
        this.setFilterTouchesWhenObscured(true);

        // These settings replace the image, title and button label set above, for the verification
        // step only.
        if (isVerificationStep(step)) {
            presenter = new SignInPresenter(context);
            presenter.attachView(this);

            email = verificationStep.getEmail();
            code = verificationStep.getCode();
            password = verificationStep.getPassword();
            mImage.setImageResource(R.drawable.checkboxselected);
            Applanga.setText(mTitle, ResourceColors.getString(R.string.label_verification_confirmation));
            submitBar.setNextButtonTitle(ResourceColors.getString(R.string.label_continue));
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Every back press saves the step with ACTION_PREV and still returns false.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public boolean checkNetwork() {
        if (!Util.isNetworkAvailable(context)) {
            showAlert(ResourceColors.getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    @Override
    public void showAlertWithMessage(String message) {
        // Without a context no dialog is built, and the message is silently dropped.
        if (context == null) {
            return;
        }
        // Uses the platform AlertDialog, unlike the AndroidX builder in the other dialog methods.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        Applanga.setPositiveButton(Applanga.setMessage(alertDialog, message), Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    @Override
    public void showInfo(String info) {
    }

    @Override
    public void showHint(String hint) {
    }

    @Override
    public void onContinue() {
        hideProgressAnimated();
        if (isVerificationStep(step)) {
            // Only the verification step records "change_email" as false before the result is
            // saved.
            result.setResultForIdentifier("change_email", Boolean.valueOf(false));
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    public void setLegacyLoginStatus(Boolean isLogin) {
    }

    public Boolean getLegacyLoginStatus() {
        return null;
    }

    @Override
    public void onResume() {
    }

    public String getCurrentUserEmail() {
        return null;
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int i) {
    }
}
