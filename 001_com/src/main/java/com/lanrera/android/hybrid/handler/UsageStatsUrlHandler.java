/*
 * Forwards usage-statistics calls to a StatsListener supplied in the constructor. Before each
 * event call, json2Map turns the JSON props object into a flat string map. getSessionId creates a
 * random UUID on first use and stores it in a static field. Every instance in the process then
 * shares that ID until the process restarts or the public field is reassigned. onPageStart and
 * onPageStop forward only the page name, leaving any pairing of the two to the listener.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 用于处理针对 UsageStats 的操作
 */

public class UsageStatsUrlHandler extends AbstractHandler {

    /**
     * Static and public, so it is shared by every instance and can be read or replaced from
     * outside. Null means no ID has been made yet.
     */
    public static String sessionId;
    private StatsListener callback;

    /**
     * The listener cannot be swapped later, and every event method calls it without a null check.
     */
    public UsageStatsUrlHandler(@NonNull StatsListener callback) {
        this.callback = callback;
    }

    /**
     * 返回本次运行的sessionId，每次App进程重启后会话ID会被重置
     */
    @HandlerMethod
    public final String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    @Nullable
    private HashMap<String, String> json2Map(JsonObject jsonObject) {
        // Returns null, not an empty map, when jsonObject is null, so listeners receive a null
        // props map in that case.
        HashMap<String, String> props = null;
        if (jsonObject != null) {
            props = new HashMap<>();
            Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                JsonElement value = entry.getValue();
                // Primitives become plain text: a string "abc" stays abc and the number 3 becomes
                // "3". Objects, arrays and JSON null go through String.valueOf, which gives their
                // JSON text, such as {"k":1} or "null".
                props.put(entry.getKey(), value != null && value.isJsonPrimitive()
                        ? value.getAsString() : String.valueOf(value));
            }
        }
        return props;
    }

    /**
     * 自定义事件
     *
     * @param page 页面的归属
     */
    @HandlerMethod
    public final void onEvent(
            @ParamName(value = "event") String event,
            @ParamName(value = "page") String page,
            @ParamName(value = "props") JsonObject props) {
        callback.onEvent(event, page, json2Map(props));
    }

    @HandlerMethod
    public final void onEventRealtime(
            @ParamName(value = "event") String event,
            @ParamName(value = "page") String page,
            @ParamName(value = "props") JsonObject props) {
        callback.onEventRealtime(event, page, json2Map(props));
    }

    @HandlerMethod
    public final void onEventValue(
            @ParamName(value = "event") String event,
            @ParamName(value = "page") String page,
            @ParamName(value = "props") JsonObject props,
            @ParamName(value = "value") int value) {
        // value is passed unchanged, as a number separate from the props map.
        callback.onEventValue(event, page, json2Map(props), value);
    }

    @HandlerMethod
    public final void onPageStart(@ParamName(value = "page") String page) {
        callback.onPageStart(page);
    }

    @HandlerMethod
    public final void onPageStop(@ParamName(value = "page") String page) {
        callback.onPageStop(page);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.UsageStatsUrlHandler";
    }

    /**
     * Receives the converted calls. The props argument may be null, and each map is a new one
     * built for that call.
     */
    public interface StatsListener {

        void onEvent(String event, String page, Map<String, String> props);

        void onEventRealtime(String event, String page, Map<String, String> props);

        void onEventValue(String event, String page, Map<String, String> props, int value);

        void onPageStart(String page);

        void onPageStop(String page);
    }
}
