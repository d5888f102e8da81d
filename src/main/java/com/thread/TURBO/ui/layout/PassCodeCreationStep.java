package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * The passcode step: creates the passcode (with a confirmation) or, when changing it, asks for
 * the current one first. Shown by {@link SignUpPinCodeCreationStepLayout}.
 */
public class PassCodeCreationStep extends Step {

    private int stateOrdinal = SignUpPinCodeCreationStepLayout.State.CREATE.ordinal();
    private boolean changingPasscode;

    public PassCodeCreationStep(String identifier, int title) {
        super(identifier);
        setStepTitle(title);
        setStepLayoutClass(SignUpPinCodeCreationStepLayout.class);
    }

    public int getStateOrdinal() {
        return stateOrdinal;
    }

    /** The ordinal of the {@link SignUpPinCodeCreationStepLayout.State} the step starts in. */
    public void setStateOrdinal(int stateOrdinal) {
        this.stateOrdinal = stateOrdinal;
    }

    public boolean isChangingPasscode() {
        return changingPasscode;
    }

    public void setChangingPasscode(boolean changingPasscode) {
        this.changingPasscode = changingPasscode;
    }
}
