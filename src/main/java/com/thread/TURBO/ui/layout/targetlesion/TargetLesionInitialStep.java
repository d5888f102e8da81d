package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/** Target lesion intro; resets the retake count. */
public class TargetLesionInitialStep extends Step {

    public TargetLesionInitialStep(String identifier) {
        super(identifier);
        setStepLayoutClass(TargetLesionInitialStepLayout.class);
    }
}
