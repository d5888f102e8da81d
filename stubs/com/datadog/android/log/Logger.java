// Stand-in for the Datadog SDK v1 Logger (not served here): writes each log, with its tags and
// attributes, to the Android log under the logger's name.
package com.datadog.android.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Logger {

    private final String name;
    private final Map<String, Object> tags = new LinkedHashMap<>();

    private Logger(String name) {
        this.name = name;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void removeTagsWithKey(String key) {
        tags.remove(key);
    }

    public void addAttribute(String key, Object value) {
        // Attributes share the tag map here, so removeTagsWithKey also drops an attribute with the
        // same key. The SDK keeps the two apart.
        tags.put(key, value);
    }

    public void error(String message, Throwable throwable) {
        log(Log.ERROR, message, throwable, null);
    }

    public void log(int priority, String message, Throwable throwable, Map<String, ?> attributes) {
        Map<String, Object> all = new LinkedHashMap<>(tags);
        if (attributes != null) {
            all.putAll(attributes);
        }
        String text = message + " " + all;
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, name, text);
    }

    public static final class Builder {
        private String loggerName = "Datadog";

        public Builder setDatadogLogsEnabled(boolean enabled) {
            return this;
        }

        /**
         * The flag is ignored: this stub writes every log to logcat, while the real logger does so
         * only when this is enabled.
         */
        public Builder setLogcatLogsEnabled(boolean enabled) {
            return this;
        }

        public Builder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithRumEnabled(boolean enabled) {
            return this;
        }

        public Builder setLoggerName(String name) {
            loggerName = name;
            return this;
        }

        public Builder setServiceName(String name) {
            return this;
        }

        public Logger build() {
            return new Logger(loggerName);
        }
    }
}
