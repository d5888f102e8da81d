/*
 * Step layout for a CreateUserNameStep. initialize reads the e-mail and any pending username,
 * inflates the form, and keeps the rule indicators in step with every edit. Submitting validates
 * locally, then chains two network calls, verifyOtpCode and then createUserName. Only when both
 * succeed does it report ACTION_NEXT with the username as the step result. While the calls run,
 * the e-mail and username sit in static fields of RequestUsernameStepLayout, which are cleared on
 * success; any error hides the progress view and shows a dialog.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applanga.android.Applanga;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;
import com.thread.widget.PwdTextView;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import app.resources.ResourceColors;
import butterknife.ButterKnife;

/**
 * Creates the username: the verification code sent to the e-mail, a username (at least 6
 * characters, letters and digits only, not taken) and a password (at least 8 characters with a
 * letter, a digit and a symbol) typed twice. The code is checked first, then the username is
 * registered for the e-mail; the step then goes on.
 */
public class CreateUserNameStepLayout extends RelativeLayout implements StepLayout {

    TextView textViewCreateUserNameMessage;
    TextInputLayout textInputVerificationCode;
    EditText etVerificationCode;
    TextView tvCreateUserNameResendCode;
    TextInputLayout textInputCreateUserName;
    EditText editTextUserName;
    PwdTextView createUserNameMinChar;
    PwdTextView createUserNameSpecialCharacter;
    PwdTextView createUserNameNameUnique;
    TextInputLayout textInputCreateUserNamePassword;
    EditText etCreateUserNameNewPassword;
    PwdTextView pTVMin_char;
    PwdTextView tvOneLetter;
    PwdTextView pTVMin_onenumber;
    PwdTextView pTVMin_onesymbol;
    TextInputLayout textInputConfirm_password;
    EditText etConfirm_password;
    View progressCreateUserName;
    Button btnSetCreateUserName;

    private StepCallbacks callbacks;
    private CreateUserNameStep step;
    /**
     * Result reported on success; either the one passed to initialize or a new one built for this
     * step.
     */
    private StepResult<Object> result;
    /**
     * Fixed at initialize and used for the resend, the code check and the username creation.
     */
    private String email;

    public CreateUserNameStepLayout(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Step step, StepResult result) {
        // The cast assumes a CreateUserNameStep; any other Step type throws ClassCastException
        // here.
        this.step = (CreateUserNameStep) step;
        this.result = result == null ? new StepResult<>(step) : result;
        // The pending e-mail wins over the entered one, so a resumed creation keeps its earlier
        // address.
        this.email = this.step.getEmail();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_create_username, this, true);
        ButterKnife.bind(this);
        textViewCreateUserNameMessage.setText(getContext().getString(R.string.label_create_username_message, email));
        if (this.step.getPendingUsername() != null) {
            editTextUserName.setText(this.step.getPendingUsername());
        }
        // One watcher is shared by all three fields, so any edit recomputes every indicator.
        TextWatcher rules = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showRules();
            }
        };
        editTextUserName.addTextChangedListener(rules);
        etCreateUserNameNewPassword.addTextChangedListener(rules);
        etConfirm_password.addTextChangedListener(rules);
        // First pass, so the indicators already match a prefilled username before any typing.
        showRules();
    }

    private String text(EditText editText) {
        // Input is trimmed before every check, so spaces at either end never count toward a length
        // rule.
        return editText.getText().toString().trim();
    }

    private boolean isUsernameLongEnough(String username) {
        return username.length() >= 6;
    }

    private boolean hasNoSpecialCharacter(String username) {
        // Letters and digits only: "abc123" passes, while "abc_12" and "" fail.
        return !username.isEmpty() && username.matches("[A-Za-z0-9]+");
    }

    private boolean isPasswordValid(String password) {
        // For example, "abcd123!" passes; "abcd1234" fails for lack of a symbol, and "ab1!" fails
        // on length.
        return password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*")
                && password.matches(".*[^A-Za-z0-9].*");
    }

    private void showRules() {
        String username = text(editTextUserName);
        String password = text(etCreateUserNameNewPassword);
        createUserNameMinChar.setDrawable(isUsernameLongEnough(username));
        createUserNameSpecialCharacter.setDrawable(hasNoSpecialCharacter(username));
        // Uniqueness is known only after the server answers, so every edit resets that indicator
        // to neutral gray.
        createUserNameNameUnique.setGrayCheck();
        pTVMin_char.setDrawable(password.length() >= 8);
        tvOneLetter.setDrawable(password.matches(".*[A-Za-z].*"));
        pTVMin_onenumber.setDrawable(password.matches(".*[0-9].*"));
        pTVMin_onesymbol.setDrawable(password.matches(".*[^A-Za-z0-9].*"));
    }

    void onClick(View view) {
        // Dispatches by view id to either the resend link or the submit button.
        if (view.getId() == R.id.tvCreateUserNameResendCode) {
            resendCode();
        } else if (view.getId() == R.id.btnSetCreateUserName) {
            createUserName();
        }
    }

    private boolean checkNetwork() {
        if (!Util.isNetworkAvailable(getContext())) {
            showMessage(ResourceColors.getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    private void resendCode() {
        // Offline, checkNetwork has already shown its dialog, so this just returns without showing
        // the spinner.
        if (!checkNetwork()) {
            return;
        }
        progressCreateUserName.setVisibility(VISIBLE);
        // Resends the code to the same e-mail; success only hides the spinner and confirms, and
        // the form stays as it is.
        MainApp.dataProvider.sendLanguageEmail(email)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> {
                    progressCreateUserName.setVisibility(GONE);
                    showMessage(ResourceColors.getString(R.string.label_verification_code_resent));
                }, this::onError);
    }

    private void createUserName() {
        String code = text(etVerificationCode);
        String username = text(editTextUserName);
        String password = text(etCreateUserNameNewPassword);
        // Every field's error is set or cleared before deciding, so all problems show at once
        // rather than only the first.
        textInputVerificationCode.setError(code.isEmpty() ? ResourceColors.getString(R.string.label_enter_verification_code) : null);
        textInputCreateUserName.setError(isUsernameLongEnough(username) && hasNoSpecialCharacter(username)
                ? null : ResourceColors.getString(R.string.label_username_rules));
        textInputCreateUserNamePassword.setError(isPasswordValid(password) ? null : ResourceColors.getString(R.string.error_password));
        textInputConfirm_password.setError(password.equals(text(etConfirm_password)) ? null
                : ResourceColors.getString(R.string.error_confirm_password));
        // Decides from the errors just set; the code is checked here only for being empty, and its
        // validity comes from the server.
        if (code.isEmpty() || textInputCreateUserName.getError() != null
                || textInputCreateUserNamePassword.getError() != null || textInputConfirm_password.getError() != null) {
            return;
        }
        // Network is checked after local validation, so an offline user still sees field errors
        // first.
        if (!checkNetwork()) {
            return;
        }
        // kept so that a restarted task starts with them
        RequestUsernameStepLayout.pendingEmail = email;
        RequestUsernameStepLayout.pendingUsername = username;
        progressCreateUserName.setVisibility(VISIBLE);
        // Step one checks the code for the e-mail with a null mobile number; the username is
        // created only if this succeeds.
        MainApp.dataProvider.verifyOtpCode(email, null, code)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onCodeChecked(response, username, password), this::onError);
    }

    private void onCodeChecked(DataResponse response, String username, String password) {
        // A rejected code marks the code field and stops; on success the spinner stays up until
        // the creation call answers.
        if (!response.isSuccess()) {
            progressCreateUserName.setVisibility(GONE);
            textInputVerificationCode.setError(ResourceColors.getString(R.string.label_verification_code_invalid));
            return;
        }
        // Step two; a thrown failure reaches onError, the same as for the first call.
        MainApp.dataProvider.createUserName(username, email, password)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onUserNameCreated, this::onError);
    }

    private void onUserNameCreated(DataResponse response) {
        progressCreateUserName.setVisibility(GONE);
        // The uniqueness indicator now shows the server's verdict, and a failure puts the server's
        // message under the username.
        createUserNameNameUnique.setDrawable(response.isSuccess());
        if (!response.isSuccess()) {
            textInputCreateUserName.setError(response.getMessage());
            return;
        }
        // Cleared only after success, so a failed or abandoned attempt leaves them for the next
        // start.
        RequestUsernameStepLayout.pendingEmail = null;
        RequestUsernameStepLayout.pendingUsername = null;
        result.setResult(text(editTextUserName));
        // Advances the task, with the trimmed username stored as this step's result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    private void onError(Throwable throwable) {
        progressCreateUserName.setVisibility(GONE);
        // Failures thrown by the resend, the code check or the creation all end here: the spinner
        // stops and the throwable's message is shown.
        showMessage(throwable.getMessage());
    }

    private void showMessage(String message) {
        Applanga.setPositiveButton(Applanga.setMessage(new AlertDialog.Builder(getContext()), message),
                Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back always leads to the previous step with no result and is reported as consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Must be set before submitting or pressing back, since both paths call it.
        this.callbacks = callbacks;
    }
}
