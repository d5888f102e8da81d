package com.thread.TURBO.model;

/**
 * Consent events of the participant's onboarding.
 */
public class ParticipantOnBoardingConsentEventsModel {
}
