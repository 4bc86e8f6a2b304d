/*
 * Click listener that drops clicks arriving within intervalMillis (1000 ms by default) of the last
 * accepted one and passes the rest on to onThrottledClick.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;

/**
 * 节流点击
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    public int intervalMillis;
    public long lastClickTime;

    public ThrottledClickListener() {
        this(1000);
    }

    public ThrottledClickListener(int interval) {
        intervalMillis = interval;
    }

    @Override
    public final void onClick(View v) {
        // 直接点击
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            onThrottledClick(v);
            return;
        }

        // 防抖动
        long clickNow = System.currentTimeMillis();
        if (clickNow - lastClickTime >= intervalMillis) {
            lastClickTime = System.currentTimeMillis();
            onThrottledClick(v);
        }
    }

    /** called in the intervals */
    public abstract void onThrottledClick(View button);
}
