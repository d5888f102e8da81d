package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Front, back or side of the lesions of the current area. */
public class PsoriasisSideSkinTracker extends Step {

    public PsoriasisSideSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisSideLayoutSkinTracker.class);
    }
}
