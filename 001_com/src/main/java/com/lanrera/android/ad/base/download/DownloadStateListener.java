/*
 * Callbacks for one download's lifecycle, each receiving the download's numeric id: success,
 * pause, cancel, progress and error.
 */
package com.lanrera.android.ad.base.download;

import android.support.annotation.Keep;

@Keep
public interface DownloadStateListener {
    /**
     * 下载成功
     */
    void onSuccess(long id);

    /**
     * 暂停下载
     */
    void onPause(long id);

    /**
     * 取消下载
     */
    void onCancel(long id);

    /**
     * 下载进度
     */
    void onProgress(long id, int progress);

    /**
     * 下载错误
     */
    void onError(long id,String msg);
}
