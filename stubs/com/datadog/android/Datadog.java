// Stand-in for the Datadog Android SDK v1 (com.datadoghq:dd-sdk-android, not served here): nothing is sent.
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

public final class Datadog {

    private static boolean initialized;

    private Datadog() {
    }

    public static void initialize(Context context, Credentials credentials, Configuration configuration,
            TrackingConsent consent) {
        // Only the flag is set and every argument is ignored, while the real SDK starts its
        // features with them.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setUserInfo(String id, String name, String email) {
    }

    public static void setVerbosity(int level) {
    }
}
