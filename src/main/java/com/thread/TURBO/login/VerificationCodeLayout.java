/*
 * Code-entry step that relies on VerificationPhoneLayout having stored the phone in its static
 * fields before this step is initialized. ButterKnife binds the views, the label shows country
 * code and number, and a text watcher sends the code for checking as soon as the field holds six
 * characters. The check goes through MainApp.dataProvider.verifyOtpCode; a successful response
 * records TRUE and saves the step forward, while a failed response or an error puts a message
 * under the field. onClick asks the server for a code again with the same stored phone.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.widget.PinCodeEntryEditText;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import api.ApiClient;
import butterknife.ButterKnife;

/**
 * The code sent to the verification phone ({@link VerificationPhoneLayout}): six digits are
 * checked with the server; a right code goes on, a wrong or expired one is shown as an error.
 */
public class VerificationCodeLayout extends RelativeLayout implements StepLayout {

    /**
     * The check fires only when the length equals this exactly; shorter or longer text is ignored
     * by the watcher.
     */
    private static final int CODE_LENGTH = 6;

    View mProgressBar;
    TextView tvResendCode;
    TextView tvPhoneVerificationCode;
    PinCodeEntryEditText mETTxtPinEntry;
    TextInputLayout mTILVerificationCode;

    private StepCallbacks callbacks;
    private Step step;
    private StepResult<Object> result;

    public VerificationCodeLayout(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result == null ? new StepResult<>(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_verification_code, this, true);
        ButterKnife.bind(this);
        // Joins the stored parts with a space, so "+1" and "5550100" are shown as "+1 5550100".
        tvPhoneVerificationCode.setText(getContext().getString(R.string.label_code_sent_to_phone,
                VerificationPhoneLayout.enteredCountryCode + " " + VerificationPhoneLayout.enteredPhone));
        mETTxtPinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so deleting a digit and typing it again sends a fresh check
                // for the same six characters.
                if (s.length() == CODE_LENGTH) {
                    checkCode(s.toString());
                }
            }
        });
    }

    /**
     * Resend: the reply is not inspected; success and error both just hide the progress view.
     */
    void onClick(View view) {
        mProgressBar.setVisibility(VISIBLE);
        ApiClient.getService().sendLoginOtp(MainApp.dataProvider.getDefaultHeaders(), MainApp.dataProvider.getStudyId(),
                        VerificationPhoneLayout.enteredCountryCode, VerificationPhoneLayout.enteredPhone)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> mProgressBar.setVisibility(GONE), throwable -> mProgressBar.setVisibility(GONE));
    }

    private void checkCode(String code) {
        mProgressBar.setVisibility(VISIBLE);
        // Only the stored phone number and the typed code are sent; the country code is not.
        MainApp.dataProvider.verifyOtpCode(null, VerificationPhoneLayout.enteredPhone, code)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onCodeChecked, throwable -> {
                    mProgressBar.setVisibility(GONE);
                    // The raw error message is shown under the field and the step stays where it
                    // is.
                    mTILVerificationCode.setError(throwable.getMessage());
                });
    }

    private void onCodeChecked(DataResponse response) {
        mProgressBar.setVisibility(GONE);
        if (response.isSuccess()) {
            // The step's answer is just TRUE, meaning the code was accepted.
            result.setResult(Boolean.TRUE);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        } else {
            // The server message picks the text: exactly "OTP_EXPIRED" gives the expired label,
            // anything else, a null message included, gives the invalid label.
            mTILVerificationCode.setError(getContext().getString("OTP_EXPIRED".equals(response.getMessage())
                    ? R.string.label_verification_code_expired : R.string.label_verification_code_invalid));
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back saves the step backward with no result and is reported as handled.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
