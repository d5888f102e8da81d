package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Photo help 1/4: how to take the photos. */
public class HowToTakePhotoSkinTracker extends Step {

    public HowToTakePhotoSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(HowToTakePhotoLayoutSkinTracker.class);
    }
}
