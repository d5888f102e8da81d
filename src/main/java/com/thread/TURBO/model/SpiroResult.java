package com.thread.TURBO.model;

/**
 * Event bus event at the end of a blow: the reading as JSON (see SpiroReading).
 */
public class SpiroResult {

    private final String result;

    public SpiroResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
