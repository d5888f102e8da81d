package com.thread.TURBO.model;

/**
 * Study app metadata as the study management service returns it.
 */
public class StudyAppMetaData {
}
