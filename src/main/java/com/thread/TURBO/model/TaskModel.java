package com.thread.TURBO.model;

import java.io.Serializable;
import java.util.List;

/**
 * A task definition from the study resources: its activity id and the branching rules of its
 * questions.
 */
public class TaskModel {

    public String activityId;

    /**
     * Skip to the steps in skipTo when the answer equals value[0].
     */
    public static class RecursiveRules implements Serializable {
        public List<Integer> value;
        public List<String> skipTo;
    }
}
