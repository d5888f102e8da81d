// Stand-in for the Datadog SDK v1 tracking consent (not served here).
package com.datadog.android.privacy;

public enum TrackingConsent {
    GRANTED, NOT_GRANTED, PENDING
}
