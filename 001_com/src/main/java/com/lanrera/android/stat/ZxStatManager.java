/*
 * Turns each reporting call into an Event with a fixed type string (action, action_v, start, end
 * or error) and saves it through the EventDatabase singleton. The caller's map is copied first, so
 * the extra keys added for value and error events never change the caller's map. init must run
 * before the lazy Device and Session getters, which build their objects from the context it
 * stores.
 */
package com.lanrera.android.stat;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.db.EventDatabase;
import com.lanrera.android.stat.prop.Device;
import com.lanrera.android.stat.prop.Session;
import com.lanrera.android.stat.utils.StatusManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 对统计所需的基本方法进行封装
 */
@Keep
public class ZxStatManager {

    /**
     * Created when the class loads, so getInstance returns this same object every time.
     */
    private static final ZxStatManager sInstance = new ZxStatManager();

    private ZxStatManager() {
    }

    public static ZxStatManager getInstance() {
        return sInstance;
    }

    /**
     * 初始化
     */
    void init(Application context) {
        mContext = context;
        //创建时，初始化数据库
        EventDatabase.getInstance();
        mStatusManager = new StatusManager(context);
    }


    void onEvent(@NonNull String event, Map<String, String> map) {
        Map<String, String> newMap = getUxipMap(map);
        Event newEvent = new Event(event, "action", newMap);
        //存储数据
        EventDatabase.getInstance().saveEvent(newEvent);
    }


    void onEventValue(String event, Map<String, String> map, int value) {
        Map<String, String> newMap = getUxipMap(map);
        // The copy is null when the caller passed no map, so a fresh map is made to hold the value
        // key.
        if (newMap == null) newMap = new HashMap<>();
        if (map != null && map.containsKey("_v_")) {
            Logger.e("error contains key _v_");
        }
        // An existing _v_ key is only logged, then overwritten. For example, value 3 and map {k=a}
        // are stored as {k=a, _v_=3} under type action_v.
        newMap.put("_v_", String.valueOf(value));
        Event newEvent = new Event(event, "action_v", newMap);
        EventDatabase.getInstance().saveEvent(newEvent);
    }


    void start(String page, Map<String, String> map) {
        Map<String, String> newMap = getUxipMap(map);
        Event newEvent = new Event(page, "start", newMap);
        EventDatabase.getInstance().saveEvent(newEvent);
    }


    void end(String page, Map<String, String> map) {
        Map<String, String> newMap = getUxipMap(map);
        Event newEvent = new Event(page, "end", newMap);
        EventDatabase.getInstance().saveEvent(newEvent);
    }


    void error(String tag, Map<String, String> map, Throwable tr) {
        Map<String, String> newMap = getUxipMap(map);
        if (newMap == null) newMap = new HashMap<>();
        if (map != null && map.containsKey("_desc_")) {
            Logger.e("error contains key _desc_");
        }
        String errorInfo = Log.getStackTraceString(tr);
        // The full stack trace text replaces any _desc_ entry from the caller, the same way _v_ is
        // handled above.
        newMap.put("_desc_", errorInfo);
        Event newEvent = new Event(tag, "error", newMap);
        EventDatabase.getInstance().saveEvent(newEvent);
    }

    @Nullable
    private Map<String, String> getUxipMap(Map<String, String> map) {
        // A shallow copy, so puts on the result leave the caller's map alone. A null map stays
        // null and is passed to Event as is for action, start and end events.
        if (map != null) {
            map = new HashMap<>(map);
        }
        return map;
    }

    Context mContext;

    //设备参数
    Device mDevice;

    Session mSession;

    StatusManager mStatusManager;

    public Device getDevices() {
        if (mDevice == null) {
            // Built on first use from mContext; if this runs before init, it receives a null
            // context.
            mDevice = new Device(mContext);
        }
        return mDevice;
    }

    public Session getSession() {
        if (mSession == null) {
            mSession = new Session(mContext);
        }
        return mSession;
    }

    public StatusManager getStatusManager() {
        return mStatusManager;
    }
}
