package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/** Camera step of the target lesion, with the outline of the last photo over the preview. */
public class TargetLesionPhotoStep extends Step {

    public TargetLesionPhotoStep(String identifier) {
        super(identifier);
        setStepLayoutClass(PhotoLayoutTargetLesion.class);
    }
}
