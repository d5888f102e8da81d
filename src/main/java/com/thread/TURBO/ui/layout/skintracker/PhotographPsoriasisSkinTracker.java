package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Asks for photos of the current area (result area), with a link to the photo help. */
public class PhotographPsoriasisSkinTracker extends Step {

    public PhotographPsoriasisSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PhotographPsoriasisLayoutSkinTracker.class);
    }
}
