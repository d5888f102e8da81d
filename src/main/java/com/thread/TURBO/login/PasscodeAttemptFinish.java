/*
 * Runs a forgot-password screen that first asks for an account identifier, then collects a new
 * password and verification code. In Cognito mode, the reset tap checks the username with the data
 * provider, and a "USERNAME_EXISTS" reply starts a Cognito forgot-password request.
 * forgotPasswordHandler stores the returned continuation and shows a dialog whose OK reveals the
 * set-password layout. The set-password tap feeds that continuation, and success leads through a
 * dialog to navigateHome and the sync prompt. Text watchers keep boolean flags that enable the two
 * buttons. Outside Cognito mode, the reset tap is handed to the presenter.
 */
package com.thread.TURBO.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;
import app.resources.ResourceColors;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.applanga.android.Applanga;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.utils.Util;
import com.thread.widget.PwdTextView;

import callbacks.StatusCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.CognitoHelper;

import app.logging.AppLogger;
import app.logging.LogTags;

import com.jakewharton.rxbinding2.widget.RxTextView;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

import adapters.TextWatcherAdapter;

/**
 * Acts both as the presenter's ForgotPasswordView and as the single click listener for the reset
 * button, the resend-code text and the set-password button.
 */
public class PasscodeAttemptFinish extends AppCompatActivity implements ForgotPasswordView, View.OnClickListener {

    TextView forgotPasswordLabel;

    TextInputLayout usernameLayout;

    EditText usernameField;

    TextInputLayout emailLayout;

    EditText emailField;

    Button resetButton;

    RelativeLayout requestCodeLayout;

    LinearLayout setPasswordLayout;

    View progressView;

    TextView forgotPasswordMessageView;

    TextView resendCodeView;

    TextInputLayout passwordLayout;

    EditText newPasswordField;

    TextInputLayout confirmPasswordLayout;

    EditText confirmPasswordField;

    TextInputLayout verificationCodeLayout;

    EditText verificationCodeField;

    Button setPasswordButton;

    PwdTextView minCharIndicator;

    PwdTextView oneLetterIndicator;

    PwdTextView oneNumberIndicator;

    PwdTextView oneSymbolIndicator;

    /**
     * Created in onCreate after the watchers are registered. The watchers only call
     * updateResetButtonState, which needs this presenter, once text actually changes.
     */
    private ForgotPasswordPresenter presenter;
    /**
     * passwordValid, passwordsMatch and codeValid must all be true before
     * updateSetPasswordButtonState enables the set-password button.
     */
    private boolean passwordValid = false;
    private boolean passwordsMatch = false;
    private boolean codeValid = false;
    /**
     * Needed, together with a presenter-valid username, for the username route to enable the reset
     * button. It is preset to true outside Cognito mode, and only handleResetResponse sets it back
     * to false.
     */
    private boolean hasUsername = false;
    /**
     * Null until getResetCode delivers the first continuation; submitNewPassword dereferences it.
     */
    ForgotPasswordContinuation continuation;
    /**
     * Set by a resend-code tap and cleared when the resend countdown ends. getResetCode uses it to
     * choose between the countdown and the info dialog.
     */
    private boolean resendPending = false;

    /**
     * Registered on the email field in both modes, and on the username field in Cognito mode. In
     * Cognito mode, any non-empty username sets hasUsername and clears the error; clearing the
     * field does not unset it.
     */
    private final TextWatcherAdapter usernameWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                if (usernameField.getText().toString().length() != 0) {
                    hasUsername = true;
                }
                usernameLayout.setError("");
            }
            updateResetButtonState();
        }
    };


    private String getEmailInput() {
        if (MainApp.dataProvider.isEmailCaseSensitive())
            return emailField.getText().toString().trim();
        else
            return emailField.getText().toString().toLowerCase().trim();
    }

    private void setContinuation(ForgotPasswordContinuation continuation) {
        this.continuation = continuation;
    }

    /**
     * Registered only on the new-password field, and only in Cognito mode.
     */
    private final View.OnKeyListener keyListener = (v, keyCode, event) -> onKeyPressed(v, keyCode, event);

    /**
     * Compiles the pattern on each call and uses find, so the lookahead patterns below match a
     * required character anywhere in the input. For example, "(?=.*\\d)" finds a match in "abc1"
     * but none in "abc" or "".
     */
    private boolean matchesPattern(String pattern, String input) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.find();
    }

    private final TextWatcherAdapter passwordWatcher = new TextWatcherAdapter() {
        // The four indicators test each rule on their own, while only Util.isValidPassword decides
        // passwordValid and the field error. The indicators and the validity flag are therefore
        // computed separately.
        private void checkPassword(String input) {
            // Cleared first so that any path not setting it again leaves the password invalid.
            passwordValid = false;

            // Check for at least 8 characters
            minCharIndicator.setDrawable(input.length() >= 8);

            // Check for at least one letter
            oneLetterIndicator.setDrawable(matchesPattern("(?=.*[a-zA-Z])", input));

            // Check for at least one number
            oneNumberIndicator.setDrawable(matchesPattern("(?=.*\\d)", input));

            // Check for at least one symbol
            oneSymbolIndicator.setDrawable(matchesPattern("(?=.*[-/:;()&@\".,?!'\\[\\]{}#%^*+=_\\\\|~<>$`])", input));

            // If password is empty, reset all indicators to default color and set the button to disabled
            if (input.length() == 0) {
                minCharIndicator.setGrayCheck();
                oneLetterIndicator.setGrayCheck();
                oneNumberIndicator.setGrayCheck();
                oneSymbolIndicator.setGrayCheck();

                // Disabled directly here for the empty case; the later
                // updateSetPasswordButtonState call would also leave it disabled, because
                // passwordValid stays false.
                setPasswordButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.invitation_buttons_inactive));
                setPasswordButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.warm_grey));
                setPasswordButton.setEnabled(false);
            }

            // Check password validity
            if (input.length() == 0 || Util.isValidPassword(input)) {
                passwordLayout.setError("");
                // An empty field takes this branch only to clear the error, so "" gives
                // passwordValid false while any input accepted by Util.isValidPassword gives true.
                passwordValid = input.length() != 0;
                // Re-checks the confirmation so that editing the password after the confirm field
                // was filled updates passwordsMatch before the button state is recomputed.
                validateConfirmPassword();
                updateSetPasswordButtonState();
            } else {
                passwordLayout.setError(ResourceColors.getString(R.string.error_password));
                passwordValid = false;
                updateSetPasswordButtonState();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // checkPassword runs with the new-password field's text passed in.
            checkPassword(s.toString());
        }
    };

    /**
     * A delete key re-runs the match check and the button update. Returning false leaves the event
     * unconsumed, so the field still handles the deletion and its text watcher runs as well.
     */
    private boolean onKeyPressed(View view, int keyCode, KeyEvent event) {
        //On delete/backspace keypress, update status
        switch(keyCode) {
            case KeyEvent.KEYCODE_DEL:
                validateConfirmPassword();
                updateSetPasswordButtonState();
                break;
        }
        return false;
    }

    /**
     * Compares the confirm text against the EditText inside passwordLayout. requireNonNull throws
     * if that layout has none. An empty confirm field leaves passwordsMatch unchanged and returns
     * its previous value; the callers here ignore the result.
     */
    private boolean validateConfirmPassword() {
        String confirmPassword = confirmPasswordField.getText().toString();
        if (confirmPassword.length() != 0) {
            EditText passwordEditText = passwordLayout.getEditText();
            Objects.requireNonNull(passwordEditText);
            if (confirmPassword.equals(passwordEditText.getText().toString())) {
                confirmPasswordLayout.setErrorEnabled(false);
                passwordsMatch = true;
            } else {
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError(Applanga.getString(getApplicationContext(), R.string.error_confirm_password));
                passwordsMatch = false;
            }
        }

        return passwordsMatch;
    }

    /**
     * Unlike validateConfirmPassword, this compares even an empty confirm text. For example, ""
     * against "abc1!" marks a mismatch and shows the error.
     */
    private final TextWatcherAdapter confirmWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence c, int start, int before, int count) {
            super.onTextChanged(c, start, before, count);

            String confirmPassword = c.toString();
            EditText passwordEditText = passwordLayout.getEditText();
            Objects.requireNonNull(passwordEditText);

            if (confirmPassword.equals(passwordEditText.getText().toString())) {
                confirmPasswordLayout.setErrorEnabled(false);
                passwordsMatch = true;
            } else {
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError(Applanga.getString(getApplicationContext(), R.string.error_confirm_password));
                passwordsMatch = false;
            }
            updateSetPasswordButtonState();
        }
    };

    private final TextWatcherAdapter codeWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence c, int start, int before, int count) {
            super.onTextChanged(c, start, before, count);

            // Only the length is checked: "12345" is invalid, while "123456" and "1234567" are
            // both valid.
            if (verificationCodeField.getText().toString().length() >= 6) {
                verificationCodeLayout.setErrorEnabled(false);
                codeValid = true;
            } else {
                verificationCodeLayout.setErrorEnabled(true);
                verificationCodeLayout.setError(Applanga.getString(getApplicationContext(), R.string.label_verification_code_error));
                codeValid = false;
            }
            updateSetPasswordButtonState();
        }
    };

    /**
     * Shows the progress view, then hands the data provider a sync prompt whose outcome comes back
     * through onSyncResult.
     */
    private void resetPassword() {
        // Show the dialog
        showProgress();
        showNotificationDialog(this::onSyncResult);
    }


    /**
     * Hides the progress view in both outcomes. Success asks the presenter to complete the login;
     * failure shows the callback's message in an error dialog.
     */
    private void onSyncResult(boolean success, String message) {
        AppLogger.debug(LogTags.SYNC, "Pending Data Sync is in progress");
        hideProgress();
        if (success) {

            presenter.completeLogin(this);

            AppLogger.debug(LogTags.SYNC, "Data Sync is successful");

        } else {

            showError(message);

            AppLogger.errorFormat(LogTags.SYNC, "Sync Error :  %s ", message);
        }
    }

    private void updateResetButtonState() {
        // Enabled by either a presenter-valid email or a presenter-valid username with hasUsername
        // set. Outside Cognito mode hasUsername is preset, so only the two presenter checks
        // decide.
        boolean buttonState = presenter.isValidEmail(getEmailInput()) || (presenter.isValidUsername(usernameField.getText().toString()) && hasUsername);

        if (buttonState) {
            resetButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_active));
            resetButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            resetButton.setEnabled(true);
        } else {
            resetButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_inactive));
            resetButton.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
            resetButton.setEnabled(false);
        }
    }

    private void updateSetPasswordButtonState() {
        if (passwordValid && passwordsMatch && codeValid) {
            setPasswordButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_active));
            setPasswordButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            setPasswordButton.setEnabled(true);
        } else {
            setPasswordButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_inactive));
            setPasswordButton.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
            setPasswordButton.setEnabled(false);
        }
    }

    /**
     * Each of these two helpers shows one of the two stages and hides the other.
     */
    private void showRequestCodeLayout() {
        requestCodeLayout.setVisibility(View.VISIBLE);
        setPasswordLayout.setVisibility(View.GONE);
    }

    private void showSetPasswordLayout() {
        requestCodeLayout.setVisibility(View.GONE);
        setPasswordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a no-internet error dialog and returns false when offline. checkNetworkFor does the
     * same check against a caller-supplied context.
     */
    private boolean checkNetwork() {
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            showError(Applanga.getString(getApplicationContext().getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    private boolean checkNetworkFor(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            showError(Applanga.getString(getResources(), R.string.no_internet));
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    public void verifyUsername(String username, String languageCode) {
        if (checkNetwork()) {
            // Asks the data provider whether the username exists. The result goes to
            // handleResetResponse and any error to handleResetError, and both close the progress
            // dialog opened by onClick.
            MainApp.dataProvider.checkUsername(username, languageCode)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response -> handleResetResponse(username, response), throwable -> {
                        handleResetError(throwable);
                    });
        } else {
            // Offline, no response will come to close the progress dialog that onClick opened, so
            // it is closed here.
            Util.hideProgressDialog();
        }
    }

    /**
     * Handles only status 200; any other status just closes the dialog. A non-null error message
     * equal to "USERNAME_EXISTS", in any case, requests a reset code. Another non-null message
     * clears hasUsername and is shown. A null message marks the username as not found.
     */
    private void handleResetResponse(String username, DataResponse response) throws Exception {
        Util.hideProgressDialog();
        if (response.getStatusCode() == 200) {
            if (response.getErrorMessage() != null) {
                // If username already exists, request for a reset code
                if (response.getErrorMessage().equalsIgnoreCase("USERNAME_EXISTS")) {
                    sendResetCode(username, forgotPasswordMessageView);
                } else {
                    hasUsername = false;
                    showError(response.getMessage());
                }
            } else {
                // If username does not exist
                usernameLayout.setError(ResourceColors.getString(R.string.label_username_not_found));
            }

            AppLogger.info(LogTags.AUTH, response.getMessage());
        }
    }

    /**
     * Closes the progress dialog and logs the throwable; no dialog is shown to the user.
     */
    private void handleResetError(Throwable throwable) throws Exception {
        Util.hideProgressDialog();
        AppLogger.exception(this.getClass(), throwable);
    }

    /**
     * OK here is the route from the request stage to the set-password stage, because
     * onRequestCodeDialogOk switches layouts after dismissing.
     */
    public void showInfoDialog(String message) {
        AlertDialog alertDialog = Applanga.setPositiveButton(
                Applanga.setMessage(new AlertDialog.Builder(this), message),
                Applanga.getString(getResources(), R.string.label_ok), this::onRequestCodeDialogOk
        ).create();

        alertDialog.show();
    }

    private void onRequestCodeDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        showSetPasswordLayout();
    }

    /**
     * Show error message.
     *
     * @param message The error message displayed.
     */
    @Override
    public void showError(String message) {
        AlertDialog alertDialog = Applanga.setPositiveButton(
                Applanga.setMessage(new AlertDialog.Builder(this), message),
                Applanga.getString(getResources(), R.string.label_ok), PasscodeAttemptFinish::dismissDialog
        ).create();

        alertDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showWarning(String warning) {
    }

    /**
     * Show a spinner or progress bar while the user is waiting for an operation
     * to complete.
     */
    @Override
    public void showProgress() {
        // withStartAction makes the view visible at alpha 0 as the animation starts, so it fades
        // in from transparent to opaque.
        progressView.animate().alpha(1f).withStartAction(this::showProgressView);
    }

    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0f);
    }

    /**
     * Hide the spinner or progress bar after the wait has ended.
     */
    @Override
    public void hideProgress() {
        // The view is set to GONE only after the fade-out ends.
        progressView.animate().alpha(0f).withEndAction(this::hideProgressView);
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Syncs pending data and records the passcode attempt status.
     */
    @Override
    public void navigateHome() {
        // Does nothing when offline. Otherwise it starts the sync prompt and right away stores
        // "true" under the attempt-status key, without waiting for the sync result.
        if (checkNetworkFor(this)) {

            resetPassword();

            PreferenceStore.get(true).edit().putString("passcodeattemptstatus", "true").apply();
        }
    }

    /**
     * Opens onboarding or the country and language selection screen.
     */
    @Override
    public void navigateToStudy() {
        Intent newActivityIntent;

        // The static flag is consumed: it routes to onboarding once and is reset. Otherwise the
        // stored "country" flag picks the country and language screen.
        if (MainActivity.touchListenerEnabled) {
            newActivityIntent = new Intent(this, OnboardingActivity.class);
            MainActivity.touchListenerEnabled = false;
        } else {
            if (PreferenceStore.get(true).getBoolean("country", false)) {
                newActivityIntent = new Intent(this, CountryAndLanguageSelectionActivity.class);
                newActivityIntent.putExtra("isRefresh", false);
            } else {
                newActivityIntent = new Intent(this, OnboardingActivity.class);
            }

        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the back stack,
        // and finish closes this screen.
        newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(newActivityIntent);
        finish();
    }

    /**
     * Show sync data dialog prompt
     */
    @Override
    public void showNotificationDialog(StatusCallback callback) {
        MainApp.dataProvider.showSyncPrompt(this, callback);
    }

    /**
     * Shows a blocking progress dialog, which forgotPasswordHandler closes in each of its
     * callbacks. The passed TextView replaces forgotPasswordMessageView, and each caller here
     * passes that same field.
     */
    public void sendResetCode(String username, TextView j) {
        Util.showProgressDialog(this, Applanga.getString(getResources(), R.string.please_wait), false);
        forgotPasswordMessageView = j;

        Map<String, String> clientMetaData = new HashMap<>();
        clientMetaData.put("userType", "participant");
        clientMetaData.put("requestFor", "FORGOT_PASSWORD");
        clientMetaData.put("studyId", MainApp.dataProvider.getStudyId());

        // Runs in the background; the outcome arrives on forgotPasswordHandler as getResetCode or
        // onFailure.
        CognitoHelper.getUserPool().getUser(username).forgotPasswordInBackground(clientMetaData, forgotPasswordHandler);
    }

    /**
     * Needs continuation to have been set by getResetCode. continueTask reports back on the same
     * handler through onSuccess or onFailure. The password and code are passed untrimmed.
     */
    public void submitNewPassword(String password, String verificationCode) {
        Util.showProgressDialog(getApplicationContext(), Applanga.getString(getResources(), R.string.please_wait), false);
        continuation.setPassword(password);
        continuation.setVerificationCode(verificationCode);
        continuation.continueTask();
    }

    ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void getResetCode(ForgotPasswordContinuation pwdcontinuation) {
            Util.hideProgressDialog();
            // The code's delivery destination, taken from the continuation parameters, is appended
            // to the localized prompt in the message view.
            String userEmail = pwdcontinuation.getParameters().getDestination();
            String requestUpdateYourEmail = Applanga.getString(getApplicationContext().getResources(), R.string.label_set_your_new_password_email_address) + " " + userEmail;
            Applanga.setText(forgotPasswordMessageView, requestUpdateYourEmail);
            forgotPasswordMessageView.setVisibility(View.VISIBLE);

            if (resendPending) {
                // A 5000 ms timer ticking every 1000 ms keeps the resend link disabled, in italics
                // and showing the resent label through about five ticks. onFinish then restores it
                // and clears resendPending, so a new resend is possible after about five seconds.
                new CountDownTimer(5000, 1000) {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTick(long m) {
                        resendCodeView.setEnabled(false);
                        resendCodeView.setTypeface(null, Typeface.ITALIC);
                        Applanga.setText(resendCodeView, Applanga.getString(getApplicationContext().getResources(), R.string.label_verification_code_resent));
                    }

                    @Override
                    public void onFinish() {
                        resendPending = false;
                        resendCodeView.setEnabled(true);
                        resendCodeView.setTypeface(null, Typeface.NORMAL);
                        Applanga.setText(resendCodeView, Applanga.getString(getApplicationContext().getResources(), R.string.label_resend_code));
                    }
                }.start();
            } else {
                // The first request shows the sent dialog, whose OK moves to the set-password
                // layout.
                showInfoDialog(Applanga.getString(getApplicationContext().getResources(), R.string.label_verification_code_sent));
            }

            // Each code request stores its own continuation, so after a resend submitNewPassword
            // uses the latest one.
            setContinuation(pwdcontinuation);
        }

        @Override
        public void onSuccess() {
            Util.hideProgressDialog();

            // The success dialog's OK goes to navigateHome.
            showMessage(Applanga.getString(getApplicationContext().getResources(), R.string.password_updated));
        }

        @Override
        public void onFailure(Exception exception) {
            Util.hideProgressDialog();

            AppLogger.error(LogTags.AUTH, "onFailure: " + CognitoHelper.getErrorCode(exception));

            // Known codes are mapped to localized text. Account or request problems also return to
            // the request layout, while OTP_EXPIRED and INVALID_OTP stay on the set-password stage
            // so the code can be re-entered. Unlisted codes are shown as the raw code string.
            String errorMessage = CognitoHelper.getErrorCode(exception);
            switch (errorMessage) {
                case "LIMIT_EXCEEDED":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_attempt_limit_exceeded);
                    break;

                case "USERNAME_NOT_FOUND":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_username_not_found);
                    break;

                case "OTP_EXPIRED":
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_verification_code_expired);
                    break;

                case "NOT_REGISTERED":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_account_not_registered);
                    break;

                case "EMAIL_NOT_VERIFIED":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.email_not_verified);
                    break;

                case "EMAIL_NOT_FOUND":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_user_email_not_found);
                    break;

                case "PARTICIPANT_ACCOUNT_DEACTIVE":
                    showRequestCodeLayout();
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_account_deactivated);
                    break;

                case "INVALID_OTP":
                    errorMessage = Applanga.getString(getApplicationContext().getResources(), R.string.label_verification_code_invalid);
                    break;
            }
            showError(errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is looked up before the mode branch below, which registers the listeners on
        // them.
        setContentView(R.layout.activity_passcode_attempt_finish);
        setTitle("");
        forgotPasswordLabel = findViewById(R.id.tv_forgotpswd);
        usernameLayout = findViewById(R.id.textInput_UserName);
        usernameField = findViewById(R.id.et_UserName);
        emailLayout = findViewById(R.id.textInput_email);
        emailField = findViewById(R.id.et_email);
        resetButton = findViewById(R.id.bt_reset);
        resetButton.setOnClickListener(this);
        requestCodeLayout = findViewById(R.id.rrGetOTP);
        setPasswordLayout = findViewById(R.id.llSetOTP);
        progressView = findViewById(R.id.progress);
        forgotPasswordMessageView = findViewById(R.id.textViewForgotPasswordMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        resendCodeView.setOnClickListener(this);
        passwordLayout = findViewById(R.id.textInput_password);
        newPasswordField = findViewById(R.id.et_new_password);
        confirmPasswordLayout = findViewById(R.id.textInput_confirm_password);
        confirmPasswordField = findViewById(R.id.et_confirm_password);
        verificationCodeLayout = findViewById(R.id.textInput_verification_code);
        verificationCodeField = findViewById(R.id.et_verification_code);
        setPasswordButton = findViewById(R.id.btnSetPassword);
        setPasswordButton.setOnClickListener(this);
        minCharIndicator = findViewById(R.id.min_char);
        oneLetterIndicator = findViewById(R.id.min_oneletter);
        oneNumberIndicator = findViewById(R.id.min_onenumber);
        oneSymbolIndicator = findViewById(R.id.min_onesymbol);

        // Cognito mode initializes the helper, watches all password, code and username fields, and
        // shows the username field in place of the email field. The other mode only presets
        // hasUsername and watches the email.
        if (MainApp.dataProvider.isCognitoAuthEnable()) {
            CognitoHelper.init(getApplicationContext(), false);
            Applanga.setText(forgotPasswordLabel, R.string.label_forgot_password_sub_title);
            newPasswordField.addTextChangedListener(passwordWatcher);
            newPasswordField.setOnKeyListener(keyListener);

            confirmPasswordField.addTextChangedListener(confirmWatcher);
            verificationCodeField.addTextChangedListener(codeWatcher);
            usernameField.addTextChangedListener(usernameWatcher);
            emailLayout.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.VISIBLE);
        } else {
            hasUsername = true;
            emailField.addTextChangedListener(usernameWatcher);
        }
        // The presenter is attached only after the listeners are in place. They touch it only on
        // text changes, which start after setup.
        presenter = new ForgotPasswordPresenterImpl(this);
        presenter.attachView(this);
        // Added in both modes, so email edits always refresh the reset button.
        emailField.addTextChangedListener(usernameWatcher);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it.
        super.attachBaseContext(Applanga.wrapContext(base));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_reset) {
            if (MainApp.dataProvider.isCognitoAuthEnable()) {
                // Lowercased and trimmed before the check. An empty result does nothing, so no
                // progress dialog is opened without a request to close it.
                String username = usernameField.getText().toString().toLowerCase().trim();
                if (!username.isEmpty()) {
                    Util.showProgressDialog(this, Applanga.getString(getResources(), R.string.please_wait), false);
                    verifyUsername(username, PreferenceStore.get(true).getString("languageId", ""));
                }
            } else {
                String languageCode = PreferenceStore.get(true).getString("languageId", "");
                // A logged-in user, or a build without instance-app support, goes to
                // resetPassword; otherwise resetPasswordForInstance is used. Both receive the
                // normalized email and the stored language id, which defaults to "".
                if (PreferenceStore.getBoolean(PreferenceKeys.CURRENT_USER_IS_LOGGED_IN) || !MainApp.dataProvider.isInstanceAppEnable())
                    presenter.resetPassword(getEmailInput(), languageCode, true);
                else
                    presenter.resetPasswordForInstance(getEmailInput(), languageCode);

            }
        } else if (id == R.id.btnSetPassword) {
            submitNewPassword(newPasswordField.getText().toString(), verificationCodeField.getText().toString());
        } else if (id == R.id.tvResendCode) {
            // Set before sending so that the next getResetCode takes the countdown branch instead
            // of the info dialog. The username is normalized the same way as on the reset tap.
            resendPending = true;
            sendResetCode(usernameField.getText().toString().toLowerCase().trim(), forgotPasswordMessageView);
        }
    }

    @Override
    public void showMessage(String message) {
        // Used after a successful password update; the OK button leads to navigateHome.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Applanga.setMessage(builder, message);

        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> {
            onSuccessDialogOk(dialog, which);
        });

        builder.create().show();
    }

    private void onSuccessDialogOk(DialogInterface dialog, int which) {
        navigateHome();
    }

    /**
     * Returns the email entered in the email field.
     */
    @Override
    public String getCurrentUserEmail() {
        // Returns the raw field text, without the trimming or lowercasing of getEmailInput.
        return emailField.getText().toString();
    }
}
