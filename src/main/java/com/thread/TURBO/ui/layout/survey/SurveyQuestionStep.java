/*
 * Holds a question's answer type as a string, together with its choices. isChoice and isNumber
 * compare the type with the constants ignoring case, so "singlechoice" counts as SINGLE_CHOICE. A
 * type matching none of them, such as null or TEXT, makes both false, and the layout then shows a
 * text field.
 */
package com.thread.TURBO.ui.layout.survey;

import com.thread.TURBO.model.TaskModel;

import org.talberia.backbone.step.QuestionStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey question answered in place: a typed text, an integer or decimal number, or one or
 * several of its choices.
 */
public class SurveyQuestionStep extends QuestionStep {
    public static final String TEXT = "Text";
    public static final String INTEGER = "Integer";
    public static final String DECIMAL = "Decimal";
    public static final String SINGLE_CHOICE = "SingleChoice";
    public static final String MULTIPLE_CHOICE = "MultipleChoice";

    private final String type;
    /**
     * Created empty and returned as is by getChoices, so callers fill it in place; the field
     * itself can't be replaced.
     */
    private final List<TaskModel.Choice> choices = new ArrayList<>();

    public SurveyQuestionStep(String identifier, String type) {
        super(identifier);
        this.type = type;
        setStepLayoutClass(SurveyQuestionStepLayout.class);
    }

    public String getType() {
        return type;
    }

    public List<TaskModel.Choice> getChoices() {
        return choices;
    }

    public boolean isChoice() {
        return SINGLE_CHOICE.equalsIgnoreCase(type) || MULTIPLE_CHOICE.equalsIgnoreCase(type);
    }

    public boolean isNumber() {
        return INTEGER.equalsIgnoreCase(type) || DECIMAL.equalsIgnoreCase(type);
    }

    public void setText(String text) {
        // Writes the inherited text field; the layout falls back to it when there is no formatted
        // title.
        this.text = text;
    }
}
