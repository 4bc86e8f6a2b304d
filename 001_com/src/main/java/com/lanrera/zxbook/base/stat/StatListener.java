package com.lanrera.zxbook.base.stat;

import android.content.Context;

import java.util.Map;

/**
 * One statistics sink. Listeners name some calls differently (onCustomEvent/onEventCompat for a
 * realtime event, onEventWithDuration/onEventWithValue for a valued one, onPageAppear/
 * onPageDisappear for resume/pause); the defaults hand each call on to those names.
 */
public interface StatListener {
    void onEvent(String event, String page, Map<String, String> props);

    void onPageStart(String page);

    void onPageStop(String page);

    default void onEventRealtime(String event, String page, Map<String, String> props) {
        onCustomEvent(event, page, props);
        onEventCompat(event, page, props);
    }

    default void onEventValue(String event, String page, Map<String, String> props, int value) {
        onEventWithDuration(event, page, props, value);
        onEventWithValue(event, page, props, value);
    }

    default void onResume(Context context) {
        onPageAppear(context);
    }

    default void onPause(Context context) {
        onPageDisappear(context);
    }

    default void onCustomEvent(String event, String page, Map<String, String> props) {
    }

    default void onEventCompat(String event, String page, Map<String, String> props) {
    }

    default void onEventWithDuration(String event, String page, Map<String, String> props, int value) {
    }

    default void onEventWithValue(String event, String page, Map<String, String> props, int value) {
    }

    default void onPageAppear(Context context) {
    }

    default void onPageDisappear(Context context) {
    }
}
