/*
 * Holds an optional image path for the preview layout and names that layout as its view.
 */
package com.thread.TURBO.ui.layout.skintracker

import org.talberia.backbone.step.Step

class PsoriasisPhotoPreviewStep(identifier: String) : Step(identifier) {
    var imagePath: String? = null

    override fun getStepLayoutClass(): Class<*> {
        return PsoriasisPhotoPreviewStepLayout::class.java
    }
}
