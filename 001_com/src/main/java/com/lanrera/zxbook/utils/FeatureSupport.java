package com.lanrera.zxbook.utils;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.hybrid.handler.base.HandlerRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a web page whether the app has a native feature: type "handler" or "event", key the name
 * the page calls it by (its handler key), as the app's hybrid pages register them.
 */
public class FeatureSupport {
    public static final String TYPE_HANDLER = "handler";
    public static final String TYPE_EVENT = "event";

    private static final Map<String, String> features = new HashMap<>();

    /** Takes in what a hybrid page has registered; every page of the app registers the same set. */
    public static synchronized void register(HandlerRegistry registry) {
        for (Object entry : registry.entrySet()) {
            Map.Entry<?, ?> handler = (Map.Entry<?, ?>) entry;
            features.put((String) handler.getKey(), handler.getValue() instanceof EventBase ? TYPE_EVENT : TYPE_HANDLER);
        }
    }

    public static synchronized boolean isSupported(String type, String key) {
        return type != null && type.equals(features.get(key));
    }
}
