package com.thread.TURBO.ui.layout.validic;

import org.talberia.backbone.step.Step;

/** The list of Validic apps to connect; profileFlow is true when opened from the profile tab. */
public class ValidicDevicesStep extends Step {

    private boolean profileFlow;

    public ValidicDevicesStep(String identifier) {
        super(identifier);
        setStepLayoutClass(ValidicDevicesStepLayout.class);
    }

    public boolean isProfileFlow() {
        return profileFlow;
    }

    public void setProfileFlow(boolean profileFlow) {
        this.profileFlow = profileFlow;
    }
}
