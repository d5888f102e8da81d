package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** The final upload step the task names (PsoriasisFinalSkinTracker); the task never creates it. */
public class PsoriasisFinalUploadSkinTracker extends Step {

    public PsoriasisFinalUploadSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisSkinTrackerUploadLayout.class);
    }
}
