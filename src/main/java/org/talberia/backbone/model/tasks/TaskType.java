/*
 * A task type whose text is its name in lower case, "activity", in every locale.
 */
package org.talberia.backbone.model.tasks;

public enum TaskType {
    ACTIVITY;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
