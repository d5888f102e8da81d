package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Photo help 3/4: show the edge of the lesion. */
public class EdgeOfLesionSkinTracker extends Step {

    public EdgeOfLesionSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(EdgeOfLesionLayoutSkinTracker.class);
    }
}
