package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Closing step of an activity. taskId names the entry that Done marks complete. Text, copyright,
 * prompt and imageUrl are optional (HTML for the texts); the spirometer task sets none of them, so
 * the layout shows its defaults.
 */
public class ThankYouStep extends Step {

    public String prompt;
    public String imageUrl;
    public String taskId;
    private String copyrightText;

    public ThankYouStep(String identifier, String taskId) {
        super(identifier);
        this.taskId = taskId;
        setStepLayoutClass(ThankYouStepLayout.class);
    }

    public String getCopyrightText() {
        return copyrightText;
    }
}
