/*
 * Binds a step to the PsoriasisAreaLayoutSkinTracker screen and holds a Task and a TaskResult that
 * stay null until their setters are called.
 */
package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/** The body areas with psoriasis; the task hands it itself and the current result. */
public class PsoriasisAreaStepSkinTracker extends Step {
    /**
     * Nothing in this class fills either field; outside code must set them before they are read.
     */
    private Task task;
    private TaskResult taskResult;

    public PsoriasisAreaStepSkinTracker(String identifier) {
        super(identifier);
        setStepLayoutClass(PsoriasisAreaLayoutSkinTracker.class);
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }
}
