package com.lanrera.android.stat.db;

import java.util.Map;

/** One recorded event: its name, type (action, action_v, start, end), params and time. */
public class Event {
    String name;
    String type;
    Map<String, String> params;
    long time = System.currentTimeMillis();

    public Event(String name, String type, Map<String, String> params) {
        this.name = name;
        this.type = type;
        this.params = params;
    }
}
