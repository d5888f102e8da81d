package com.thread.TURBO.ui.layout.gpskin;

import org.talberia.backbone.step.Step;

/** Closing screen of the GPSkin measurement. */
public class ThankYouStepGpSkin extends Step {

    public ThankYouStepGpSkin(String identifier) {
        super(identifier);
        setStepLayoutClass(ThankYouStepLayoutGpSkin.class);
    }
}
