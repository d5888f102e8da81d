/*
 * Sign-in step shown inside a backbone task: initialize inflates the form and hands a
 * SignInPresenter this view, which the presenter then drives through the SignInView callbacks for
 * progress, alerts and success. A tap on sign-in trims the three fields, rejects an empty phone or
 * PIN on the spot and passes the rest, with the static legacyUser flag, to the presenter. On
 * success the flag is cleared and the step is saved forward with its unchanged result; back saves
 * it backward with no result. setCallbacks must have run before either save.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import app.resources.ResourceColors;
import study.StudyManager;

/**
 * The phone and PIN sign-in step: country code, phone number and PIN go to {@link SignInPresenter};
 * once the participant is signed in (session stored) the step goes on. Its link opens the
 * forgot-username step.
 */
public class SignInStepLayout extends RelativeLayout implements StepLayout, SignInView, StudyManager.Listener {

    /** Set when the participant chose to sign in as a legacy user; sent with the next sign-in. */
    public static boolean legacyUser;

    /**
     * Host navigation hooks; every forward or back save goes through these.
     */
    private StepCallbacks callbacks;
    private Step step;
    /**
     * Never holds an answer: it is only passed back unchanged when the step moves on.
     */
    private StepResult<Object> result;
    private SignInPresenter presenter;
    private EditText countryCode;
    private EditText phoneNumber;
    private EditText pinCode;
    private View progress;

    public SignInStepLayout(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Reuses a result restored by the host, else starts an empty one, so onContinue has a
        // non-null result to save once initialize has run.
        this.result = result == null ? new StepResult<>(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_in, this, true);
        countryCode = findViewById(R.id.et_country_code);
        phoneNumber = findViewById(R.id.et_phone_number);
        pinCode = findViewById(R.id.et_pin_code);
        progress = findViewById(R.id.progress);
        Button signIn = findViewById(R.id.btn_sign_in);
        signIn.setOnClickListener(v -> onSignInClicked());
        // The link starts a separate activity running a one-step task built here around
        // RequestUsernameStep.
        findViewById(R.id.tv_forgot_username).setOnClickListener(v -> getContext().startActivity(ViewTaskActivity.newIntent(getContext(),
                new OrderedTask("task_forgot_username", new RequestUsernameStep("forgot_username", "")))));
        // The presenter is created and attached last, after every view it can reach through this
        // layout has been looked up.
        presenter = new SignInPresenter(getContext());
        presenter.attachView(this);
    }

    private void onSignInClicked() {
        String code = countryCode.getText().toString().trim();
        String phone = phoneNumber.getText().toString().trim();
        String pin = pinCode.getText().toString().trim();
        // The country code may be empty; only phone and PIN are required, and input of spaces
        // only, such as "  ", counts as empty after trimming.
        if (phone.isEmpty() || pin.isEmpty()) {
            showError(ResourceColors.getString(R.string.label_enter_phone_and_pin));
            return;
        }
        presenter.signIn(code, phone, pin, legacyUser);
    }

    @Override
    public void onAppInitialized() {
        // Called through StudyManager.Listener; the presenter decides what to do with it.
        presenter.onAppInitialized();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    @Override
    public void showProgressAnimated() {
        // No animation here: the animated variants show and hide the same progress view as the
        // plain ones.
        showProgress();
    }

    @Override
    public void hideProgressAnimated() {
        hideProgress();
    }

    @Override
    public void showNonCancelableError(String errorMessage) {
        AlertDialog dialog = Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), errorMessage),
                Applanga.getString(getResources(), R.string.label_ok), (d, which) -> d.dismiss()).create();
        // Not cancelable, so back or a tap outside does not close it; only OK does.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showAlert(String error) {
        showAlertWithMessage(error);
    }

    @Override
    public void showAlertWithMessage(String message) {
        Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), message),
                Applanga.getString(getResources(), R.string.label_ok), (d, which) -> d.dismiss()).create().show();
    }

    @Override
    public void showWarning(String warning) {
        showAlertWithMessage(warning);
    }

    @Override
    public void showInfo(String info) {
        showAlertWithMessage(info);
    }

    @Override
    public void showHint(String hint) {
        // The hint goes on the PIN field, not on the phone field.
        pinCode.setHint(hint);
    }

    @Override
    public boolean checkNetwork() {
        if (!Util.isNetworkAvailable(getContext())) {
            showAlert(ResourceColors.getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    @Override
    public void onSignInSuccess() {
        // Cleared so the legacy choice does not carry over to a later sign-in in the same process.
        legacyUser = false;
        onContinue();
    }

    @Override
    public void onContinue() {
        // result is saved as it is; this step records nothing in it.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public void onResume() {
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves backward with no result, and returning true tells the host the back press is
        // already handled.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
