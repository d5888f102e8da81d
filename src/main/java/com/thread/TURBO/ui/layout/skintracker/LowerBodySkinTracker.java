package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Share of the lower body, legs and feet with psoriasis (estimatePercentage). */
public class LowerBodySkinTracker extends Step {

    public LowerBodySkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(LowerBodyLayoutSkinTracker.class);
    }
}
