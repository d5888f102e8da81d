package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.thread.TURBO.R;

import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import adapters.TextWatcherAdapter;

/**
 * Asks for a new passcode and then for it again; when both match it is stored as the PIN
 * (StorageAccess) and the step result holds it.
 */
public class SignUpPinCodeCreationStepLayout extends FrameLayout implements StepLayout {

    public enum State {
        CREATE, CONFIRM
    }

    private Step step;
    private StepCallbacks callbacks;
    private State state = State.CREATE;
    private String firstEntry;
    private TextView title;
    private TextView summary;

    public SignUpPinCodeCreationStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        if (step instanceof PassCodeCreationStep) {
            state = State.values()[((PassCodeCreationStep) step).getStateOrdinal()];
        }
        View view = LayoutInflater.from(getContext()).inflate(org.talberia.backbone.R.layout.rsb_step_layout_pincode, this, true);
        title = view.findViewById(org.talberia.backbone.R.id.title);
        summary = view.findViewById(org.talberia.backbone.R.id.text);
        view.findViewById(org.talberia.backbone.R.id.rsb_forgot_passcode_button).setVisibility(GONE);
        int length = StorageAccess.getInstance().getPinCodeConfig().getPinLength();
        EditText pin = view.findViewById(org.talberia.backbone.R.id.pincode);
        pin.setInputType(StorageAccess.getInstance().getPinCodeConfig().getPinType().getInputType());
        pin.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == length) {
                    String entry = s.toString();
                    s.clear();
                    onPinEntered(entry);
                }
            }
        });
        showState();
    }

    private void onPinEntered(String entry) {
        if (state == State.CREATE) {
            firstEntry = entry;
            state = State.CONFIRM;
            summary.setText("");
        } else if (entry.equals(firstEntry)) {
            StorageAccess.getInstance().createPinCode(getContext(), entry);
            StorageAccess.getInstance().unlock(getContext());
            StepResult<String> result = new StepResult<>(step);
            result.setResult(entry);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
            return;
        } else {
            state = State.CREATE;
            summary.setText(R.string.passcode_mismatch);
        }
        showState();
    }

    private void showState() {
        title.setText(state == State.CREATE ? R.string.passcode_create : R.string.passcode_confirm);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
