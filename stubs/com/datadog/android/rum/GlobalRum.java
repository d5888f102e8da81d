// Stand-in for the Datadog SDK v1 GlobalRum (not served here): keeps the monitor and the attributes.
package com.datadog.android.rum;

import java.util.HashMap;
import java.util.Map;

public final class GlobalRum {

    private static RumMonitor monitor;
    private static final Map<String, Object> ATTRIBUTES = new HashMap<>();

    private GlobalRum() {
    }

    public static boolean registerIfAbsent(RumMonitor rumMonitor) {
        if (monitor != null) {
            return false;
        }
        monitor = rumMonitor;
        return true;
    }

    public static void addAttribute(String key, Object value) {
        ATTRIBUTES.put(key, value);
    }
}
