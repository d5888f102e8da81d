package com.thread.TURBO.ui.layout.audioCapture;

import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.step.QuestionStep;

import java.util.List;

/** A survey question answered by voice recordings (or, where allowed, by text). */
public class AudioCaptureStep extends QuestionStep {
    public boolean hasMaxTimeLimit;
    public int maxMin;
    public int maxSec;
    public boolean isaudioSkippable;
    public boolean dataconfigurecheck;
    public List<DataEditChecks> dataEditChecks;

    public AudioCaptureStep(String identifier) {
        super(identifier);
        setStepLayoutClass(AudioCaptureStepLayout.class);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A message shown once before the question. */
    public void setAddMessage(String addMessage) {
        this.addMessage = addMessage;
        messageEnabled = addMessage != null && !addMessage.isEmpty();
    }
}
