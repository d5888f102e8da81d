package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * The step that sets the participant's passcode; the state ordinal says where
 * SignUpPinCodeCreationStepLayout starts (SignUpPinCodeCreationStepLayout.State).
 */
public class PassCodeCreationStep extends Step {
    private int stateOrdinal;

    public PassCodeCreationStep(String identifier, int title) {
        super(identifier);
        setStepTitle(title);
        setStepLayoutClass(SignUpPinCodeCreationStepLayout.class);
    }

    public int getStateOrdinal() {
        return stateOrdinal;
    }

    public void setStateOrdinal(int stateOrdinal) {
        this.stateOrdinal = stateOrdinal;
    }
}
