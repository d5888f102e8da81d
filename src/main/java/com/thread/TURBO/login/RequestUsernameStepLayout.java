/*
 * Step screen where a user enters an e-mail address to get their username back. initialize
 * inflates the layout, binds the views and creates the presenter. After that, each edit to the
 * e-mail field updates the button through the presenter's e-mail check. A button click passes the
 * language id and the e-mail to the presenter; if a warning is shown, its Yes button calls
 * requestUsername, and the reply decides between going back a step and opening username creation.
 * All navigation goes through StepCallbacks, so setCallbacks must run before any back, home or
 * reset-password action.
 */
package com.thread.TURBO.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import prefs.PreferenceStore;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.applanga.android.Applanga;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.utils.Util;

import adapters.TextWatcherAdapter;

import app.logging.AppLogger;
import app.logging.LogTags;

import callbacks.StatusCallback;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

@SuppressLint("NonConstantResourceId")
public class RequestUsernameStepLayout extends RelativeLayout implements StepLayout, ForgotPasswordView {
    @BindView(R.id.bt_retrieve_username_button)
    Button mBTReset;
    @BindView(R.id.et_emailForUserName)
    EditText mETEmail;
    @BindView(R.id.progressForUserName)
    View mProgressBar;
    @BindView(R.id.tilEmailForUserName)
    TextInputLayout tilEmailForUserName;
    @BindView(R.id.tv_retrieve_username_with_verification_phone)
    TextView tvRetrieveUsernameWithVerificationPhone;

    /**
     * These fields are static, so they belong to the class rather than to one layout instance;
     * enteredEmail is written when the user confirms the warning dialog.
     */
    public static String savedPhone;
    public static String savedSignInCode;
    public static String savedUsernameCode;
    public static String enteredEmail;
    /** The e-mail and username of a username creation that was left unfinished; it starts with them again. */
    public static String pendingEmail;
    public static String pendingUsername;
    private ForgotPasswordPresenter presenter;
    /**
     * onUsernameResponse sets this and onUsernameDialogOk reads it to choose between going back
     * and opening username creation; it stays false until a reply arrives.
     */
    private boolean usernameExists = false;
    private RequestUsernameStep requestUsernameStep;
    private StepResult<Object> stepResult;
    /**
     * initialize gives this and requestUsernameStep the same step; activeStep is used for backward
     * saves and the prefilled e-mail, requestUsernameStep for the forward save.
     */
    private RequestUsernameStep activeStep;
    /**
     * Kept apart from getContext for startActivity and finish; onUsernameDialogOk casts it to
     * Activity, so the layout must be built with an Activity context.
     */
    private final Context context;

    private final TextWatcherAdapter emailTextWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-empty text re-checks the button, so clearing the field keeps the button
            // state and error from the last character.
            if (s.length() != 0) {
                updateResetButtonState();
            }
        }
    };

    /**
     * A valid address per the presenter clears the field error and enables the button with the
     * active look; any other text shows the localized error and disables it. It needs the
     * presenter and the bound views, so it works only after initialize.
     */
    private void updateResetButtonState() {
        if (presenter.isValidEmail(mETEmail.getText().toString())) {
            tilEmailForUserName.setError("");
            mBTReset.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_active));
            mBTReset.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mBTReset.setEnabled(true);
        } else {
            tilEmailForUserName.setError(Applanga.getString(getResources(), R.string.label_please_enter_valid_email_address));
            mBTReset.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.invitation_buttons_inactive));
            mBTReset.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
            mBTReset.setEnabled(false);
        }
    }

    @Override
    public void showError(String message) {
        if (getContext() == null)
            return;
        // The OK button only dismisses the dialog; unlike showMessage, acknowledging does not
        // leave the step.
        Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), message),
                        Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dismissDialog(dialog, which))
                .create()
                .show();
    }

    @Override
    public void animateProgressIn() {
        // showProgress runs when the fade to full opacity starts, which makes the view visible.
        mProgressBar.animate()
                .alpha(1f)
                .withStartAction(() -> showProgress());
    }

    @Override
    public void animateProgressOut() {
        // hideProgress runs only when the fade to transparent ends, so the view leaves the layout
        // after it has faded.
        mProgressBar.animate()
                .alpha(0f)
                .withEndAction(() -> hideProgress());
    }

    @Override
    public String getCurrentUserEmail() {
        return null;
    }

    @Override
    public void showMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        Applanga.setMessage(alertDialogBuilder, message);
        // Pressing OK goes back to the previous step through onErrorDialogOk.
        Applanga.setPositiveButton(alertDialogBuilder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onErrorDialogOk(dialog, which));
        AlertDialog dialog = alertDialogBuilder
                .create();
        dialog.show();
    }

    @Override
    public void showNotificationDialog(StatusCallback message) {

    }

    @Override
    public void showWarning(String message) {
        // Yes stores the typed e-mail and sends the username request; Cancel goes back to the
        // previous step.
        Applanga.setNegativeButton(Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), message),
                        Applanga.getString(getResources(), R.string.yes), (dialog, which) -> onConfirmEmailYes(dialog, which)),
                        Applanga.getString(getResources(), R.string.label_cancel), (dialog, which) -> onConfirmEmailCancel(dialog, which))
                .create()
                .show();
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.requestUsernameStep = (RequestUsernameStep) step;
        // A null result is replaced by a new one for the step, so navigateToResetPassword can
        // always write into stepResult.
        this.stepResult = (result != null) ? result : new StepResult<>(step);
        this.activeStep = requestUsernameStep;
        // Inflation must come before ButterKnife.bind, because binding finds the views in the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_forgotusername, this, true);
        ButterKnife.bind(this);
        (presenter = new ForgotPasswordPresenterImpl(getContext())).attachView(this);
        mETEmail.addTextChangedListener(emailTextWatcher);
        // Prefilling fires the watcher, which reads the presenter and the bound views, so both are
        // set up first; a non-empty prefill sets the button state at once.
        Applanga.setText(mETEmail, activeStep.getEmail());
        if (MainApp.dataProvider.isVerificationPhoneEnabled())
            tvRetrieveUsernameWithVerificationPhone.setVisibility(VISIBLE);
        else
            tvRetrieveUsernameWithVerificationPhone.setVisibility(GONE);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the step as a backward move, then returns false to report the back event as not
        // consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, activeStep, null);
        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void navigateHome() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, activeStep, null);
    }

    @Override
    public void navigateToStudy() {

    }

    public void navigateToResetPassword() {
        // Only REQUEST_VERIFICATION_CODE_GET_USERNAME is set true; the other four flags are
        // cleared before the forward save.
        stepResult.setResultForIdentifier("resetpassword", false);
        stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false);
        stepResult.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", true);
        stepResult.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false);
        stepResult.setResultForIdentifier("requestusername", false);

        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, requestUsernameStep, stepResult);

    }

    @SuppressLint("CheckResult")
    public void requestUsername(String email) {
        // The progress dialog opens before the network check; when offline, checkNetworkAvailable
        // shows its alert and the dialog closes again at once.
        Util.showProgressDialog(context, Applanga.getString(getResources(), R.string.please_wait), false);
        if (checkNetworkAvailable()) {
            // Both result handlers close the progress dialog, so it stays open until the request
            // succeeds or fails.
            MainApp.dataProvider.sendLanguageEmail(email)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response ->
                                    onUsernameResponse(response)
                            , throwable -> onUsernameError(throwable));
        } else {
            Util.hideProgressDialog();
        }
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_retrieve_username_button:
                // Reads the saved language id from the preference store, with a default when none
                // is saved, and passes it on with the raw field text.
                String mLanguageId = PreferenceStore.getPreferences(true).getString("languageId", "");
                presenter.requestUsername(mLanguageId, mETEmail.getText().toString());
                break;
            case R.id.tv_retrieve_username_with_verification_phone:
                navigateToResetPassword();
                break;
        }
    }

    public RequestUsernameStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public RequestUsernameStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RequestUsernameStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Every step save goes through this field, so it must be set before any navigation.
     */
    private StepCallbacks callbacks;

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        navigateHome();
    }

    private void onUsernameResponse(DataResponse response) throws Exception {
        Util.hideProgressDialog();
        // Only a 200 status is handled. An error message equal to USERNAME_EXISTS, in any letter
        // case, marks the username as existing; no error message means a code was sent; any other
        // error message shows no dialog. A non-200 reply only closes the progress dialog.
        if (response.getStatusCode() == 200) {
            if (response.getErrorMessage() != null) {
                if (response.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    usernameExists = true;
                    showMessageDialog(Applanga.getString(context.getResources(), R.string.label_user_already_has_username));
                }
            } else {
                usernameExists = false;
                showMessageDialog(Applanga.getString(context.getResources(), R.string.label_verification_code_has_been_sent));
            }
            // This logging runs for every 200 reply, whichever branch ran.
            AppLogger.logMessage(LogTags.USERNAME_REQUEST, response.getMessage());
        }
    }

    // show custom message dialog
    private void showMessageDialog(String message) {
        // No dialog is shown when the view has no context.
        if (getContext() == null)
            return;
        Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), message),
                        Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onUsernameDialogOk(dialog, which))
                .create()
                .show();
    }

    private void onUsernameDialogOk(DialogInterface dialog, int which) {
        if (usernameExists) {
            dialog.dismiss();
            navigateHome();
        } else {
            dialog.dismiss();
            // The task is looked up by its key. The current Activity is finished after the new one
            // starts, so going back does not return to this screen.
            Intent createUsernameIntent = CreateUserNameTaskActivity.newIntent(getContext(), TaskProvider.get("TaskProvider.TASK_ID_CREATE_USER_NAME"));
            context.startActivity(createUsernameIntent);
            ((Activity) context).finish();
        }
    }

    /**
     * A failure is only logged after the dialog closes; the user sees no message.
     */
    private void onUsernameError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.logException(getClass(), throwable);
    }

    private boolean checkNetworkAvailable() {
        // Returns true when connected; otherwise it shows the no-internet alert and returns false,
        // and requestUsername then skips the call.
        if (!Util.isNetworkAvailable(context)) {
            Util.showAlertDialog(context, Applanga.getString(context.getResources(), R.string.no_internet));
            return false;
        } else {
            return true;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setAlpha(0f);
    }

    public void hideProgress() {
        // GONE also frees the view's space in the layout.
        mProgressBar.setVisibility(View.GONE);
    }

    private void onConfirmEmailYes( DialogInterface dialog, int which) {
        // The text is copied into the static enteredEmail before the request, so it stays readable
        // after this layout is gone.
        enteredEmail = mETEmail.getText().toString();
        requestUsername(enteredEmail);
    }

    private void onConfirmEmailCancel(DialogInterface dialog, int which) {
        navigateHome();
    }
}
