/*
 * Holds the answers a step layout saves for one step, keyed by identifier, plus the data checks
 * the answer failed. The identifier and question text are copied once at construction, so later
 * changes to the Step do not reach them.
 */
package org.talberia.backbone.result;

import org.talberia.backbone.step.Step;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The answers of one step, by key; setResult/getResult use the step's default key. */
public class StepResult<T> implements Serializable {
    public static final String DEFAULT_KEY = "answer";

    private final String identifier;
    private final String displayQuestionText;
    /**
     * Insertion-ordered, so answers come back in the order first stored; getResults hands out this
     * live map.
     */
    private final Map<String, T> results = new LinkedHashMap<>();
    /**
     * Stays null until setDataChecks is called.
     */
    private List<Datacheck> dataChecks;

    public StepResult(Step step) {
        identifier = step != null ? step.getIdentifier() : null;
        // The formatted title wins over the plain text; with no step both this and the identifier
        // are null.
        displayQuestionText = step == null ? null
                : step.formattedTitle != null ? step.formattedTitle : step.getText();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayQuestionText() {
        return displayQuestionText;
    }

    public T getResult() {
        return results.get(DEFAULT_KEY);
    }

    public void setResult(T result) {
        results.put(DEFAULT_KEY, result);
    }

    public T getResultForIdentifier(String key) {
        return results.get(key);
    }

    public void setResultForIdentifier(String key, T result) {
        results.put(key, result);
    }

    public Map<String, T> getResults() {
        return results;
    }

    public List<Datacheck> getDataChecks() {
        return dataChecks;
    }

    public void setDataChecks(List<Datacheck> dataChecks) {
        this.dataChecks = dataChecks;
    }
}
