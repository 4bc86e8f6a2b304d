// Stand-in for Alibaba Mobile Analytics (MAN) event builders.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {
    public static class MANCustomHitBuilder {
        private final Map<String, String> event = new HashMap<>();

        public MANCustomHitBuilder(String eventName) {
            event.put("event", eventName);
        }

        public MANCustomHitBuilder setEventPage(String page) {
            event.put("page", page);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                event.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return event;
        }
    }
}
