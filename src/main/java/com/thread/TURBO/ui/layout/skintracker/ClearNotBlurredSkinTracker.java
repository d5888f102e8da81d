/*
 * A photo-help step that holds only its identifier; its screen is drawn by
 * ClearNotBlurredLayoutSkinTracker.
 */
package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Photo help 4/4: clear, not blurred. */
public class ClearNotBlurredSkinTracker extends Step {

    public ClearNotBlurredSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(ClearNotBlurredLayoutSkinTracker.class);
    }
}
