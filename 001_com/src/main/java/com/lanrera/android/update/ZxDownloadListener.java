/*
 * Callback for a download: reports progress values, completion with upgrade info and file path,
 * failure, or pause.
 */
package com.lanrera.android.update;

import android.support.annotation.Keep;

@Keep
public interface ZxDownloadListener {
    /**
     * 更新进度
     */
    void onprogress(int val);

    /**
     * 下载完成
     */
    void onCompleted(ZxUpgradeInfo info, String path);

    void onFail();

    void onDownloadPause();
}
