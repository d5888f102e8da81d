// Stand-in for the Datadog SDK v1 RUM monitor (not served here): records nothing.
package com.datadog.android.rum;

public class RumMonitor {

    public static final class Builder {
        public RumMonitor build() {
            return new RumMonitor();
        }
    }
}
