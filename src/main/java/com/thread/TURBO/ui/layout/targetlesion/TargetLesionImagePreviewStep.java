package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/** Shows the photo just taken of the target lesion, with a retake. */
public class TargetLesionImagePreviewStep extends Step {
    private String imagePath;

    public TargetLesionImagePreviewStep(String identifier) {
        super(identifier);
        setStepLayoutClass(TargetLesionImagePreviewStepLayout.class);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
