/*
 * Handle for a started ad load, through which callers forward lifecycle events and theme changes
 * and release resources.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

/**
 * 广告请求
 */
@Keep
public interface AdRequest {

    /**
     * 空实现
     */
    AdRequest DEFAULT_IMPL = new AdRequest() {

        // All four methods do nothing, giving callers a non-null handle when there is nothing to
        // control.
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void setTheme(boolean isNightTheme) {

        }

        @Override
        public void release() {

        }
    };

    /**
     * 恢复广告请求
     */
    void onResume();

    /**
     * 暂停广告请求
     */
    void onPause();

    /**
     * 主题变化
     */
    void setTheme(boolean isNightTheme);

    /**
     * 释放资源
     */
    void release();
}
