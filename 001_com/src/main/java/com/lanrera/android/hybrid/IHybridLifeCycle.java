package com.lanrera.android.hybrid;

import android.content.Intent;
import android.support.annotation.Keep;

/**
 * 各种生命周期的Callback.
 */
@Keep
interface IHybridLifeCycle {
    /**
     * 配置Hybrid.
     *
     * @param data intent参数
     */
    void configAll(final Intent data);

    /**
     * 拦截URL.
     *
     * @param scheme Uri scheme.
     * @param url    target url that should be loaded.
     * @return true for intercepted.
     */
    boolean handleUrl(final String scheme, final String url);

    /**
     * Activity Result.
     *
     * @param requestCode requestCode.
     * @param resultCode  resultCode.
     * @param data        data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Back key press.
     */
    void onBackPressed();

    /**
     * Resume.
     */
    void onResume();

    /**
     * Paused.
     */
    void onPause();

    /**
     * Destroy.
     */
    void onDestroy();
}
