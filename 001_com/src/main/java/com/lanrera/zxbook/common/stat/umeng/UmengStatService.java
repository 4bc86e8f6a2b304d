/*
 * Forwards events, page starts and stops, and lifecycle calls to MobclickAgent after the
 * constructor configures the SDK. Events with an empty or blocked name are dropped. For the rest,
 * buildEventParams copies the parameters, adds the page name, and removes or trims values. Page
 * tracking shares static state: currentPage is the active page, and pageStack holds pages that
 * were ended automatically when a newer page started.
 */
package com.lanrera.zxbook.common.stat.umeng;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.commonsdk.statistics.common.ULog;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.reflect.Reflect;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.zxbook.base.stat.StatListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UmengStatService implements StatListener {
    public static String currentPage;

    private static final List<String> blockedEvents = Arrays.asList("id", "ts", "du", "$stfl", "$!deeplink", "$!link");
    private static final List<String> reservedParamKeys = Arrays.asList("id", "ts", "du", "$stfl", "$!deeplink", "$!link");
    public static LinkedList<String> pageStack = new LinkedList<>();

    public UmengStatService(String appKey) {
        Context context = AppHelper.getContext();
        int resId = context.getResources().getIdentifier("debug_type", "bool", context.getPackageName());
        // getIdentifier returns 0 when the app defines no debug_type boolean, and that case counts
        // as non-debug, so logging is off and encryption is on.
        final boolean isDebug = resId == 0 ? false : context.getResources().getBoolean(resId);
        Logger2.info("UMConfigure", "log enable: " + isDebug);
        Logger2.debug("UmengStats", "UmengStats: R.bool.debug_type: " + isDebug);
        ULog.DEBUG = true;
        MLog.DEBUG = true;
        Reflect.setStaticField(UMConfigure.class.getName(), "isUMDebug", Boolean.TRUE);
        UMConfigure.setLogEnabled(isDebug);
        UMConfigure.setEncryptEnabled(!isDebug);
        MobclickAgent.setCatchUncaughtExceptions(false);
        String channel = ChannelUtil.getChannel(context);
        Logger2.debug("UmengStats", "UmengStats:channel: " + channel);
        UMConfigure.init(context, appKey, channel, 1, null);
    }

    @Override
    public void onEvent(String event, String page, Map<String, String> params) {
        // Events with an empty or blocked name are logged and never reach the SDK.
        if (TextUtils.isEmpty(event) || blockedEvents.contains(event)) {
            Logger2.error("UmengStats", "event = [" + event + "]");
            return;
        }
        HashMap<String, String> map = buildEventParams(page, params);
        Context context = AppHelper.getContext();
        // An empty map, such as null params with a page that is missing or equal to "ZXBK", uses
        // the SDK overload that takes no attributes.
        if (map.size() == 0) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, map);
        }
    }

    @Override
    public void onEventCompat(String event, String page, Map<String, String> params) {
        onEvent(event, page, params);
    }

    @Override
    public void onEventWithValue(String event, String page, Map<String, String> params, int value) {
        if (TextUtils.isEmpty(event) || blockedEvents.contains(event)) {
            Logger2.error("UmengStats", "event = [" + event + "]");
            return;
        }
        // Unlike onEvent, this passes the map even when it is empty.
        HashMap<String, String> map = buildEventParams(page, params);
        MobclickAgent.onEventValue(AppHelper.getContext(), event, map, value);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @NonNull
    private HashMap<String, String> buildEventParams(String page, Map<String, String> params) {
        final HashMap<String, String> result;
        if (params == null) {
            result = new HashMap<>();
        } else {
            result = new HashMap<>(params);
        }
        if (!TextUtils.isEmpty(page) && !"ZXBK".equals(page)) {
            result.put("page_name", page);
        } else {
            Logger2.info("UmengStats", "page = [" + page + "]");
        }

        // Keys to drop are gathered first and removed after the loop, because removing them while
        // iterating keySet would break the iterator. Replacing a value with put is allowed during
        // the loop.
        Set<String> removeList = new HashSet<>();
        final Set<String> keys = result.keySet();
        for (String key : keys) {
            String value = result.get(key);
            if (value == null || reservedParamKeys.contains(key)) {
                removeList.add(key);
            } else if (value.length() >= 250) {
                result.put(key, value.substring(0, 250));
            }
        }
        for (String remove : removeList) {
            result.remove(remove);
        }
        return result;
    }

    @Override
    public void onPageStart(String s) {
        if (s == null) {
            Logger2.error("UmengStats", "onPageStart: page is null");
            return;
        }
        // With no current page, the new page just becomes current. Otherwise the current page is
        // ended, pushed onto pageStack and replaced. For example, start A then start B ends A,
        // leaves pageStack as [A] and makes B current.
        if (currentPage == null) {
            currentPage = s;
            reportPageStart(s);
        } else {
            Logger2.info("UmengStats", "onPageStart: auto stop page:" + currentPage);
            reportPageEnd(currentPage);
            pageStack.add(currentPage);//旧的入栈
            reportPageStart(s);
            currentPage = s;//新的设置当前页
        }
    }

    @Override
    public void onPageStop(String s) {
        if (s == null) {
            Logger2.error("UmengStats", "onPageStop: page is null");
            return;
        }
        // A stacked page was already ended when it was pushed, so removing it only logs. Stopping
        // the current page clears currentPage without restoring a stacked page: after start A,
        // start B, stop B, currentPage is null and A stays stacked.
        if (pageStack.remove(s)) {
            Logger2.info("UmengStats", "onPageStop: page has stoped! " + s);
        } else if (s.equals(currentPage)) {
            currentPage = null;
            reportPageEnd(s);//只停止当前页
        } else {
            Logger2.error("UmengStats", "onPageStop: page only stop!");
        }
    }

    /**
     * Each page start or end also sends an event through onEvent, so its page_name follows the
     * same filtering rules.
     */
    private void reportPageStart(String s) {
        MobclickAgent.onPageStart(s);
        onEvent("umeng_page_start", s, null);
    }

    private void reportPageEnd(String s) {
        onEvent("umeng_page_end", s, null);
        MobclickAgent.onPageEnd(s);
    }
}
