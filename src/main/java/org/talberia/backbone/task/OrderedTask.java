/*
 * A task whose steps run in the order given to the constructor. A step is located by its
 * identifier rather than by instance, so a Step copy restored from saved state still finds its
 * place; neighbours and progress come from that list position.
 */
package org.talberia.backbone.task;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps shown in the order given. */
public class OrderedTask extends Task {
    protected final List<Step> steps;

    public OrderedTask(String identifier, Step... steps) {
        super(identifier);
        this.steps = new ArrayList<>(Arrays.asList(steps));
        validateParameters();
    }

    @Override
    public void validateParameters() {
        List<String> ids = new ArrayList<>();
        for (Step step : steps) {
            if (ids.contains(step.getIdentifier())) {
                throw new IllegalArgumentException("Duplicate step identifier " + step.getIdentifier());
            }
            ids.add(step.getIdentifier());
        }
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        for (Step step : steps) {
            if (step.getIdentifier().equals(identifier)) {
                return step;
            }
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Position is 1-based: the third of five steps gives 3/5, an unknown step 0/5.
        return new TaskProgress(indexOf(step) + 1, steps.size());
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // Without this guard an unknown step would give index -1 and so the first step, which only
        // a null step should get.
        if (step != null && indexOf(step) < 0) {
            return null;
        }
        int next = indexOf(step) + 1;
        return next < steps.size() ? steps.get(next) : null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // The first step gives -1 and so null, as do a null or unknown step.
        int previous = indexOf(step) - 1;
        return previous >= 0 ? steps.get(previous) : null;
    }

    private int indexOf(Step step) {
        // Maps the step to the list's own instance first, because List.indexOf compares with
        // equals and Step keeps Object's identity equality.
        return step == null ? -1 : steps.indexOf(getStepWithIdentifier(step.getIdentifier()));
    }
}
