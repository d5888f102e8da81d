package com.thread.TURBO.model;

import org.talberia.backbone.model.DataEditChecks;

import java.io.Serializable;
import java.util.List;

/**
 * A task definition from the study resources (tasks/&lt;taskId&gt;.json): its activity id,
 * revision, title and, for a survey, its questions with their branching rules.
 */
public class TaskModel {

    public String activityId;
    public String revisionId;
    public String title;
    public List<Question> questions;

    /**
     * Skip to the steps in skipTo when the answer equals value[0].
     */
    public static class RecursiveRules implements Serializable {
        public List<Integer> value;
        public List<String> skipTo;
    }

    /**
     * One question. type is one of Text, Integer, Decimal, SingleChoice, MultipleChoice,
     * AudioCapture, ImageCapture, GPSkin.
     */
    public static class Question implements Serializable {
        public String id;
        public String type;
        public String title;
        public String body;
        public String image;
        public String addMessage;
        public boolean optional = true;
        public List<Choice> choices;
        public boolean advanceBranching;
        public List<RecursiveRules> branchingRules;
        public boolean hasMaxTimeLimit;
        public int maxMin;
        public int maxSec;
        public boolean isaudioSkippable;
        public boolean dataconfigurecheck;
        public List<DataEditChecks> dataEditChecks;
        public String templateImageUrl;
    }

    /** One answer choice: the text shown and the value stored (and branched on). */
    public static class Choice implements Serializable {
        public String text;
        public int value;
    }
}
