package com.thread.TURBO.ui.layout.gpskinsurvey;

import org.talberia.backbone.step.QuestionStep;

/** A skin measurement with the GPSkin sensor, asked as a question. */
public class GpskinStep extends QuestionStep {

    public GpskinStep(String identifier) {
        super(identifier);
        setStepLayoutClass(GpskinStepLayout.class);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAddMessage(String addMessage) {
        this.addMessage = addMessage;
        messageEnabled = addMessage != null && !addMessage.isEmpty();
    }
}
