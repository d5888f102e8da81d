package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/** Camera step of the skin tracker; the photo count is the photo's number within the area. */
public class PsoriasisPhotoSkinTracker extends Step {
    private int photoCount = 1;

    public PsoriasisPhotoSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisPhotoLayoutSkinTracker.class);
    }

    /** Set by the task as the photo count ... */
    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /** ... and read by the layout as the sequence number in the file name: one value. */
    public int getSequence() {
        return photoCount;
    }
}
