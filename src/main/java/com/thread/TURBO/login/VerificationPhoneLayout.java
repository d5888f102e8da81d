/*
 * Phone step of the verification flow: the keyboard's Done action on the number field starts
 * sendCode, which checks the input and the network and asks the server to send a login code. Only
 * a successful reply stores the country code and number in the static fields that
 * VerificationCodeLayout reads, records them joined as the step result and saves the step forward.
 * Any other outcome leaves the step in place with a message in the input layout. onClick selects
 * the whole country code so new input replaces it.
 */
package com.thread.TURBO.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import api.ApiClient;
import butterknife.ButterKnife;

/**
 * The verification phone step: country code and phone number; a code is sent to the phone and
 * the task goes on to {@link VerificationCodeLayout}, which checks it.
 */
public class VerificationPhoneLayout extends RelativeLayout implements StepLayout {

    /** The phone the code went to, for the code step. */
    public static String enteredCountryCode;
    /**
     * Null until the first successful send; each later success overwrites both values.
     */
    public static String enteredPhone;

    AppCompatImageView flagIconView;
    EditText mETInputVerificarionPhoneNumber;
    TextView tvPhoneVerificationNumber;
    TextInputLayout inputLayout;
    View mProgressBar;
    EditText countryCodeView;

    private StepCallbacks callbacks;
    private Step step;
    private StepResult<Object> result;

    public VerificationPhoneLayout(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result == null ? new StepResult<>(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_verification_phone, this, true);
        ButterKnife.bind(this);
        // Only IME_ACTION_DONE is consumed; other editor actions return false and get the default
        // handling.
        mETInputVerificarionPhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendCode();
                return true;
            }
            return false;
        });
    }

    void onClick(View view) {
        countryCodeView.selectAll();
    }

    private void sendCode() {
        // The country code is trimmed but not checked, so an empty one is sent as it is.
        String countryCode = countryCodeView.getText().toString().trim();
        String phone = mETInputVerificarionPhoneNumber.getText().toString().trim();
        if (phone.isEmpty()) {
            inputLayout.setError(getContext().getString(R.string.label_enter_phone_number));
            return;
        }
        // Clears an earlier error before the network check, which may set a new one.
        inputLayout.setError(null);
        if (!Util.isNetworkAvailable(getContext())) {
            inputLayout.setError(getContext().getString(R.string.no_internet));
            return;
        }
        // The progress view is hidden again on both the success and the error path.
        mProgressBar.setVisibility(VISIBLE);
        ApiClient.getService().sendLoginOtp(MainApp.dataProvider.getDefaultHeaders(), MainApp.dataProvider.getStudyId(), countryCode, phone)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> {
                    mProgressBar.setVisibility(GONE);
                    if (response.isSuccessful()) {
                        // Stored before the forward save so the code step can read them.
                        enteredCountryCode = countryCode;
                        enteredPhone = phone;
                        // No separator between parts: "+1" and "5550100" give "+15550100".
                        result.setResult(countryCode + phone);
                        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                    } else {
                        // Every unsuccessful reply, whatever its reason, is reported as phone not
                        // found.
                        inputLayout.setError(getContext().getString(R.string.label_phone_not_found));
                    }
                }, throwable -> {
                    mProgressBar.setVisibility(GONE);
                    // An error in the request shows its raw message instead.
                    inputLayout.setError(throwable.getMessage());
                });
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
