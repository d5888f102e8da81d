/*
 * Read-only holder of a milestone's day number and its timeline-hiding flag.
 */
package com.thread.TURBO.model;

/**
 * A study milestone on the timeline.
 */
public class MileStoneModel {

    private int milestoneDay;
    /**
     * Boxed, so it can be null; unboxing a null value throws.
     */
    private Boolean doNotShowTimeline;

    public int getMilestoneDay() {
        return milestoneDay;
    }

    public Boolean getDoNotShowTimeline() {
        return doNotShowTimeline;
    }
}
