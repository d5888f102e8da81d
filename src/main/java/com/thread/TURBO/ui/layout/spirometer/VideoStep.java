package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/** Step that shows how to blow into the spirometer in a video. */
public class VideoStep extends Step {

    private final String videoUrl;

    public VideoStep(String identifier, String videoUrl) {
        super(identifier);
        this.videoUrl = videoUrl;
        setStepLayoutClass(VideoStepLayout.class);
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
