package com.thread.TURBO.ui.layout.targetlesion;

import org.talberia.backbone.step.Step;

/** Last screen of the target lesion; keeps the new outline for the next run. */
public class TargetLesionCompleteStep extends Step {

    public TargetLesionCompleteStep(String identifier) {
        super(identifier);
        setStepLayoutClass(CompleteLayoutTargetLesion.class);
    }
}
