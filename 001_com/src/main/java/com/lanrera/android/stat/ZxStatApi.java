/*
 * Static entry point for statistics: init stores the Application and sets up ZxStatManager, and
 * each reporting call after that forwards its arguments to that singleton. The stored Application
 * doubles as the initialised flag, so init must come first. A reporting call made before init is
 * dropped with an error log instead of throwing. Each forwarding call also logs its arguments at
 * debug level before handing them on.
 */
package com.lanrera.android.stat;

import android.app.Application;
import android.support.annotation.Keep;

import com.lanrera.android.logger.Logger;

import java.util.Map;

@Keep
public class ZxStatApi {

    /**
     * 调用来其他类先做数据上传初始化
     */
    public static void init(Application context) {
        // A second init is ignored and only logged, so the first Application and manager setup
        // stay in place. Passing null leaves the API uninitialised, so a later init can still
        // succeed.
        if (verifyContext()) {
            Logger.e(TAG, "init: init twice not work!");
            return;
        }
        sContext = context;
        //初始化
        ZxStatManager.getInstance().init(context);
    }

    private static final String TAG = "ZxStatApi";

    /**
     * 事件上传：纯计算，用户的行为次数、频率等
     *
     * @param event 统计事件的名称
     * @param map   Map的内容
     */
    public static void onEvent(String event, Map<String, String> map) {
        // This is the same guard every reporting method uses: until init has stored a non-null
        // Application, the event is logged as an error and discarded, not queued.
        if (!verifyContext()) {
            Logger.e(TAG, "onEvent: must init() before onEvent!");
            return;
        }
        Logger.d(TAG, "onEvent() called with: event = [" + event + "], map = [" + map + "]");
        ZxStatManager.getInstance().onEvent(event, map);
    }

    /**
     * @param event 统计事件的名称
     * @param map   Map的内容
     * @param value 统计属性值，限定为Int类型
     */
    public static void onEventValue(String event, Map<String, String> map, int value) {
        if (!verifyContext()) {
            Logger.e(TAG, "onEventValue: must init() before onEventValue!");
            return;
        }
        Logger.d(TAG, "onEventValue() called with: event = [" + event + "], map = [" + map + "], value = [" + value + "]");
        ZxStatManager.getInstance().onEventValue(event, map, value);
    }

    /**
     * 界面标点，用于区分应用不同的界面
     *
     * @param pageName
     * @param map
     */
    public static void start(String pageName, Map<String, String> map) {
        if (!verifyContext()) {
            Logger.e(TAG, "start: must init() before start!");
            return;
        }
        Logger.d(TAG, "start() called with: page = [" + pageName + "], map = [" + map + "]");
        ZxStatManager.getInstance().start(pageName, map);
    }

    /**
     * 界面离开
     *
     * @param pageName
     * @param map
     */
    public static void end(String pageName, Map<String, String> map) {
        if (!verifyContext()) {
            Logger.e(TAG, "end: must init() before end!");
            return;
        }
        Logger.d(TAG, "end() called with: page = [" + pageName + "], map = [" + map + "]");
        ZxStatManager.getInstance().end(pageName, map);
    }


    /**
     * 错误日志上传
     *
     * @param pageName
     * @param map
     * @param throwable
     */
    public static void error(String pageName, Map<String, String> map, Throwable throwable) {
        if (!verifyContext()) {
            Logger.e(TAG, "error: must init() before error!");
            return;
        }
        // The throwable goes to the debug log as well as to the manager, which stores its stack
        // trace text.
        Logger.d(TAG, "error() called with: name = [" + pageName + "], map = [" + map + "]", throwable);
        ZxStatManager.getInstance().error(pageName, map, throwable);
    }

    /**
     * Written only by init and never cleared here, so once it is set every reporting call passes
     * its guard.
     */
    static Application sContext;

    public static Application getContext() {
        return sContext;
    }

    private static boolean verifyContext() {
        return getContext() != null;
    }
}
