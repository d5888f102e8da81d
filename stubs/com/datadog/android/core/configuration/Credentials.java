// Stand-in for the Datadog SDK v1 credentials (not served here).
package com.datadog.android.core.configuration;

public final class Credentials {
    public Credentials(String clientToken, String envName, String variant, String rumApplicationId, String serviceName) {
    }
}
