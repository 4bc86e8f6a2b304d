package com.lanrera.zxbook.base.stat;

import java.util.HashMap;
import java.util.Map;

/** Events whose properties are any values; they go to StatsUtils as text. */
public class StatReporter {
    public static void report(String event, String page, Map<String, Object> values) {
        Map<String, String> props = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            props.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        StatsUtils.onEvent(event, page, props);
    }
}
