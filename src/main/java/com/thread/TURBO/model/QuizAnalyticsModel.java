package com.thread.TURBO.model;

/**
 * Onboarding quiz answers sent for analytics.
 */
public class QuizAnalyticsModel {
}
