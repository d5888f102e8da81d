package com.thread.TURBO.bridge.body;

/**
 * The study's mobile feature settings.
 */
public class StudyFeatures {
}
