/*
 * A step with no data of its own; all its behaviour comes from the
 * PsoriasisCompleteLayoutSkinTracker screen it names.
 */
package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Last screen of the skin tracker. */
public class PsoriasisCompleteSkinTracker extends Step {

    public PsoriasisCompleteSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisCompleteLayoutSkinTracker.class);
    }
}
