package com.thread.TURBO.ui.layout.survey;

import com.thread.TURBO.bridge.body.SurveyBody;

import org.talberia.backbone.step.Step;

/** A past survey, shown read-only: its answers and when it was completed. */
public class SurveySummaryStep extends Step {
    private final SurveyBody body;

    public SurveySummaryStep(String identifier, SurveyBody body) {
        super(identifier);
        this.body = body;
        setStepLayoutClass(SurveySummaryStepLayout.class);
    }

    public SurveyBody getBody() {
        return body;
    }
}
