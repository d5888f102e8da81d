/*
 * Runs a small state machine over one PIN field that submits itself once the configured length is
 * typed. The starting state comes from the step as an ordinal. CHANGE checks the entry against the
 * stored passcode and moves to CREATE. CREATE keeps the entry and moves to CONFIRM, and CONFIRM
 * either restarts at CREATE on a mismatch or finishes the step. Whether a current passcode was
 * checked earlier decides between storing and unlocking here and leaving the change to the caller.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thread.TURBO.R;

import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Passcode entry for {@link PassCodeCreationStep}. CREATE: the passcode, then the same again to
 * confirm; the passcode is then stored and asked for at the next start. CHANGE: the current
 * passcode first (checked), then the new one twice; the step result carries the new passcode and,
 * under "PassCodeCreationStep.oldPin", the current one, for the caller to change it.
 */
public class SignUpPinCodeCreationStepLayout extends RelativeLayout implements StepLayout {

    /**
     * Steps record a state by ordinal, so reordering these constants changes which state a stored
     * ordinal starts in.
     */
    public enum State {
        CREATE, CONFIRM, CHANGE
    }

    public static final String RESULT_OLD_PIN = "PassCodeCreationStep.oldPin";

    private StepCallbacks callbacks;
    private PassCodeCreationStep step;
    private StepResult<String> result;
    private State state;
    /**
     * Set only after a successful CHANGE check; a non-null value at CONFIRM selects the change
     * path over storing the passcode here.
     */
    private String oldPin;
    private String newPin;
    private EditText pinCode;
    private TextView title;
    private TextView summary;

    public SignUpPinCodeCreationStepLayout(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Step step, StepResult result) {
        this.step = (PassCodeCreationStep) step;
        // Reusing an existing result keeps any values it already holds.
        this.result = result == null ? new StepResult<>(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.rsb_step_layout_pincode, this, true);
        findViewById(R.id.rsb_forgot_passcode_button).setVisibility(GONE);
        pinCode = findViewById(R.id.pincode);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.text);
        PinCodeConfig config = StorageAccess.getInstance().getPinCodeConfig();
        // Input type and filters come from the shared PIN config; the length filter stops typing
        // past the configured length.
        pinCode.setInputType(config.getPinType().getInputType() | config.getPinType().getVisibleVariationType(false));
        pinCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.getPinLength()), config.getPinType().getInputFilter()});
        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a configured length of 4, the fourth character submits the PIN without any
                // button.
                if (s.length() == config.getPinLength()) {
                    onPinEntered(s.toString());
                }
            }
        });
        // The ordinal must be within State.values(); any other value throws
        // ArrayIndexOutOfBoundsException here.
        showState(State.values()[this.step.getStateOrdinal()], null);
    }

    private void showState(State state, Integer error) {
        this.state = state;
        title.setText(state == State.CHANGE ? R.string.passcode_prompt_message
                : state == State.CONFIRM ? R.string.rsb_passcode_confirm : R.string.rsb_passcode_create);
        // A null error clears any message left from an earlier state.
        summary.setText(error == null ? "" : getContext().getString(error));
        // Clearing the field calls the watcher again with length 0, which does not reach the PIN
        // length, so nothing is resubmitted.
        pinCode.setText("");
    }

    private void onPinEntered(String pin) {
        switch (state) {
            case CHANGE:
                // A wrong current passcode keeps the CHANGE state and shows an error; oldPin stays
                // unset.
                if (StorageAccess.getInstance().authenticate(getContext(), pin)) {
                    oldPin = pin;
                    showState(State.CREATE, null);
                } else {
                    showState(State.CHANGE, R.string.rsb_pincode_enter_error);
                }
                break;
            case CREATE:
                newPin = pin;
                showState(State.CONFIRM, null);
                break;
            case CONFIRM:
                // On a mismatch both entries have to be typed again; oldPin is kept, so a change
                // flow stays a change flow.
                if (!pin.equals(newPin)) {
                    showState(State.CREATE, R.string.rsb_passcode_mismatch);
                    return;
                }
                // When changing, nothing is stored here: the old and new passcodes go back in the
                // result. Otherwise the passcode is created and the app unlocked at once.
                if (oldPin != null) {
                    result.setResultForIdentifier(RESULT_OLD_PIN, oldPin);
                } else {
                    StorageAccess.getInstance().createPinCode(getContext(), pin);
                    StorageAccess.getInstance().unlock(getContext());
                }
                result.setResult(pin);
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back always moves to the previous step with a null result, dropping what was typed, and
        // consumes the event.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
