package com.thread.TURBO.model;

/**
 * The cohort the participant belongs to.
 */
public class CohortResponse {

    public String cohortId;
}
