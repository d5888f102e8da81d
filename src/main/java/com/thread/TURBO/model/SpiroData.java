package com.thread.TURBO.model;

/**
 * Event bus event during a blow: target and actual flow as percentages.
 */
public class SpiroData {

    private final float target;
    private final float actual;

    public SpiroData(float target, float actual) {
        this.target = target;
        this.actual = actual;
    }

    public float getTarget() {
        return target;
    }

    public float getActual() {
        return actual;
    }
}
