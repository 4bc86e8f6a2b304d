/*
 * Process-wide recorder behind StatApi. init stores the application context, triggers
 * EventManager's first load and builds the StatusManager. Each record method copies the caller's
 * parameter map, wraps it in an Event tagged with a kind string, and hands it to EventManager.
 * Device and Session are built lazily from the stored context.
 */
package com.lanrera.android.stat;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.db.EventManager;
import com.lanrera.android.stat.prop.Device;
import com.lanrera.android.stat.prop.Session;
import com.lanrera.android.stat.util.StatusManager;

import java.util.HashMap;
import java.util.Map;

public class StatManager {
    private static final StatManager INSTANCE = new StatManager();
    private StatManager() {
    }
    public static StatManager getInstance() {
        return INSTANCE;
    }

    /**
     * These are set by init; they stay null until StatApi.init runs.
     */
    StatusManager eventDispatcher;
    Context context;
    Device device;
    Session session;

    void init(Application application) {
        context = application;
        // 触发数据库的首次加载
        EventManager.getInstance();
        eventDispatcher = new StatusManager(application);
    }

    void recordEvent(@NonNull String event, Map<String, String> map) {
        map = copyParams(map);

        Event e = new Event(event, "action", map);

        EventManager.getInstance().addEvent(e);
    }

    /**
     * Tagged action_v; the integer goes into the params under _v_, overwriting any _v_ the caller
     * supplied after logging it. For value 42 and params {a=1}, the event carries {a=1, _v_=42}; a
     * null map becomes {_v_=42}.
     */
    void recordEventValue(String event, Map<String, String> map, int value) {
        map = copyParams(map);

        if (map == null) {
            map = new HashMap<>();
        }

        if (map.containsKey("_v_")) {
            Logger2.logError("error contains key _v_");
        }

        map.put("_v_", String.valueOf(value));

        Event e = new Event(event, "action_v", map);

        EventManager.getInstance().addEvent(e);
    }

    void recordStart(String page, Map<String, String> map) {
        map = copyParams(map);

        Event e = new Event(page, "start", map);

        EventManager.getInstance().addEvent(e);
    }

    void recordEnd(String page, Map<String, String> map) {
        map = copyParams(map);

        Event e = new Event(page, "end", map);

        EventManager.getInstance().addEvent(e);
    }

    /**
     * A shallow copy, so later changes to the caller's map do not reach the stored event; null
     * stays null, so only recordEventValue substitutes a map.
     */
    @Nullable
    private Map<String, String> copyParams(Map<String, String> map) {
        if (map == null) return map;
        return new HashMap<>(map);
    }

    public Device getDevice() {
        // Built on first call from the init context; if called before init, it receives a null
        // context.
        if (device == null) {
            device = new Device(context);
        }
        return device;
    }

    public Session getSession() {
        if (session == null) {
            session = new Session(context);
        }
        return session;
    }

    public StatusManager getDispatcher() {
        return eventDispatcher;
    }
}
