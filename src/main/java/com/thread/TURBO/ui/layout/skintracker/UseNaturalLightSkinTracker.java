/*
 * A step with no data of its own; it only names UseNaturalLightLayoutSkinTracker as the screen to
 * show.
 */
package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Photo help 2/4: use natural light. */
public class UseNaturalLightSkinTracker extends Step {

    public UseNaturalLightSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(UseNaturalLightLayoutSkinTracker.class);
    }
}
