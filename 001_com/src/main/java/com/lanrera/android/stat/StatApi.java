package com.lanrera.android.stat;

import android.app.Application;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;

import java.util.Map;

/**
 * Static entry point; events sent before init are logged and dropped.
 */
public class StatApi {
    /**
     * Non-null marks initialization; set only by init.
     */
    static Application application;

    public static void init(Application application) {
        // A second init is ignored, so StatManager is set up only once with the first
        // application.
        if (isInitialized()) {
            Logger2.error("ZxStatApi", "init: init twice not work!");
            return;
        }
        StatApi.application = application;
        StatManager.getInstance().init(application);
    }

    private static boolean isInitialized() {
        return application != null;
    }

    /**
     * 记录某个事件
     *
     * @param event  事件
     * @param params 参数表
     */
    public static void onEvent(String event, @Nullable Map<String, String> params) {
        if (!isInitialized()) {
            Logger2.error("ZxStatApi", "onEvent: must" + " init() before onEvent!");
            return;
        }
        Logger2.debug("ZxStatApi", "onEvent() called with: event = [" + event + "], map = [" + params + "]");

        StatManager.getInstance().recordEvent(event, params);
    }

    /**
     * 利用value值记录某事件
     *
     * @param event  事件
     * @param params 参数表
     * @param value  值
     */
    public static void onEventValue(String event, @Nullable Map<String, String> params, int value) {
        if (!isInitialized()) {
            Logger2.error("ZxStatApi", "onEventValue: must" + " init() before onEventValue!");
            return;
        }
        Logger2.debug("ZxStatApi", "onEventValue() called with: event = [" + event + "], map = [" + params + "], value = [" + value + "]");
        // The value travels in the params under the key "_v_".
        StatManager.getInstance().recordEventValue(event, params, value);
    }

    /**
     * 记录一个页面的开始事件
     *
     * @param page   页面路径
     * @param params 附带参数
     */
    public static void startPage(String page, @Nullable Map<String, String> params) {
        if (!isInitialized()) {
            Logger2.error("ZxStatApi", "start:" + " must init() before start!");
            return;
        }
        Logger2.debug("ZxStatApi", "start() called with: page = [" + page + "], map = [" + params + "]");

        StatManager.getInstance().recordStart(page, params);
    }

    /**
     * 记录一个页面的结束事件
     *
     * @param page   页面路径
     * @param params 附带参数
     */
    public static void endPage(String page, @Nullable Map<String, String> params) {
        if (!isInitialized()) {
            Logger2.error("ZxStatApi", "end: " + "must init() before end!");
            return;
        }
        Logger2.debug("ZxStatApi", "end() called with: page = [" + page + "], map = [" + params + "]");

        StatManager.getInstance().recordEnd(page, params);
    }

    /**
     * Returns null until init has run.
     */
    public static Application getApplication() {
        return application;
    }
}
