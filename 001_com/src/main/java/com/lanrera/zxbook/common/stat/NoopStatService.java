/*
 * Implements every StatListener callback with an empty body, so events, page changes and lifecycle
 * calls passed to it are discarded and nothing is reported. The constructor also ignores its
 * Application argument.
 */
package com.lanrera.zxbook.common.stat;

import android.app.Application;
import android.content.Context;

import com.lanrera.zxbook.base.stat.StatListener;

import java.util.Map;

public class NoopStatService implements StatListener {
    public NoopStatService(Application application) {}

    @Override
    public void onEvent(String s, String s1, Map<String, String> map) {}

    @Override
    public void onEventWithValue(String s, String s1, Map<String, String> map, int i) {}

    @Override
    public void onEventCompat(String s, String s1, Map<String, String> map) {}

    @Override
    public void onResume(Context context) {}

    @Override
    public void onPause(Context context) {}

    @Override
    public void onPageStart(String s) {}

    @Override
    public void onPageStop(String s) {}
}
