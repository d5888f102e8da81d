package org.talberia.backbone.step;

import java.io.Serializable;

/** One screen of a task; ViewTaskActivity shows it with a new instance of its StepLayout class. */
public class Step implements Serializable {
    private final String identifier;
    private int stepTitle;
    private Class stepLayoutClass;
    public boolean optional = true;
    public String formattedTitle;
    public String formattedBody;
    protected String text;
    protected String addMessage;
    protected boolean messageEnabled;
    protected String image;

    public Step(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getStepTitle() {
        return stepTitle;
    }

    /** String resource shown as the title while this step is on screen. */
    public void setStepTitle(int stepTitle) {
        this.stepTitle = stepTitle;
    }

    public Class getStepLayoutClass() {
        return stepLayoutClass;
    }

    public void setStepLayoutClass(Class stepLayoutClass) {
        this.stepLayoutClass = stepLayoutClass;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getText() {
        return text;
    }

    public String getFormattedBody() {
        return formattedBody;
    }

    public String getAddMessage() {
        return addMessage;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public String getImage() {
        return image;
    }
}
