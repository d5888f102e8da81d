// Stand-in for the Datadog SDK v1 configuration (not served here).
package com.datadog.android.core.configuration;

import java.util.List;

public final class Configuration {

    private Configuration() {
    }

    public static final class Builder {
        /**
         * The feature flags, and the hosts passed later, are dropped, while the real builder keeps
         * them in the built configuration.
         */
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
        }

        public Builder setFirstPartyHosts(List<String> hosts) {
            return this;
        }

        public Builder trackInteractions() {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
