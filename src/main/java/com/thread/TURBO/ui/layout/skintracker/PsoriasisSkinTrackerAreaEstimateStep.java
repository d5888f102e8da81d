package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Share of the upper body and neck with psoriasis (estimatePercentage). */
public class PsoriasisSkinTrackerAreaEstimateStep extends Step {

    public PsoriasisSkinTrackerAreaEstimateStep(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisSkinTrackerAreaEstimateStepLayout.class);
    }
}
