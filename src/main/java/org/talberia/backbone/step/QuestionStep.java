package org.talberia.backbone.step;

/** A step that asks a question; isDataFilled tells whether it holds an answer. */
public class QuestionStep extends Step {
    private boolean dataFilled;

    public QuestionStep(String identifier) {
        super(identifier);
    }

    public boolean isDataFilled() {
        return dataFilled;
    }

    public void setDataFilled(boolean dataFilled) {
        this.dataFilled = dataFilled;
    }
}
