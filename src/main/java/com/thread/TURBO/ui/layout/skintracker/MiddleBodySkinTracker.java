package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Share of the shoulders, arms and hands with psoriasis (estimatePercentage). */
public class MiddleBodySkinTracker extends Step {

    public MiddleBodySkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(MiddleBodyLayoutSkinTracker.class);
    }
}
