/*
 * Immutable SDK-wide settings, an app name and integer parameters, built through Builder. The map
 * is copied at build time, so later append calls on the builder do not change a built
 * configuration. AdRequest.init stores one instance for all requests.
 */
package com.talmetec.sdk.client;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    final String appName;
    final Map<String, Integer> params;

    private SdkConfiguration(Builder builder) {
        appName = builder.appName;
        params = new HashMap<>(builder.params);
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private String appName;
        private final Map<String, Integer> params = new HashMap<>();

        public Builder() {
        }

        /**
         * Copies an existing configuration, so a changed one can be built from it without touching
         * the original.
         */
        public Builder(SdkConfiguration from) {
            appName = from.appName;
            params.putAll(from.params);
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder append(String key, int value) {
            params.put(key, value);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
