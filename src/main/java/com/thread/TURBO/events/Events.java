package com.thread.TURBO.events;

/** Names of the analytics events and their attributes. */
public class Events {

    public enum Event { APP_LAUNCH, EMAIL_VERIFICATION_SUCCESS, EMAIL_VERIFICATION_FAIL }

    public enum Category { ON_BOARDING }

    public enum SubCategory { SPLASH, EMAIL_VERIFICATION }
}
