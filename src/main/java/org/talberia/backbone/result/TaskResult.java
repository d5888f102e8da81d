package org.talberia.backbone.result;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The step results of one run of a task, in the order the steps were first saved. */
public class TaskResult implements Serializable {
    private final String identifier;
    private final Map<String, StepResult> results = new LinkedHashMap<>();

    public TaskResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public StepResult getStepResult(String stepIdentifier) {
        return results.get(stepIdentifier);
    }

    public void setStepResultForStepIdentifier(String stepIdentifier, StepResult stepResult) {
        results.put(stepIdentifier, stepResult);
    }

    public Map<String, StepResult> getResults() {
        return results;
    }
}
