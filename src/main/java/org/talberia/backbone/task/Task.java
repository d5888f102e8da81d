package org.talberia.backbone.task;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

import java.io.Serializable;

/** A run of steps; the task says which step comes after or before another. */
public abstract class Task implements Serializable {
    private final String identifier;
    private String title;
    public boolean activityAllow;

    public Task(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void validateParameters();

    public abstract Step getStepWithIdentifier(String identifier);

    public abstract TaskProgress getProgressOfCurrentStep(Step step, TaskResult result);

    /** The step after step (a null step asks for the first one); null when the task is done. */
    public abstract Step getStepAfterStep(Step step, TaskResult result);

    /** The step before step; null when there is none. */
    public abstract Step getStepBeforeStep(Step step, TaskResult result);

    public static class TaskProgress {
        private final int current;
        private final int total;

        public TaskProgress(int current, int total) {
            this.current = current;
            this.total = total;
        }

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }
    }
}
