package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Skin tracker intro; starts a fresh run. */
public class InitialStepSkinTracker extends Step {

    public InitialStepSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(InitialStepLayoutSkinTracker.class);
    }
}
