/*
 * Lifecycle states of a download task, from not started through downloading, pause, completion or
 * error, to installation success or failure.
 */
package com.lanrera.android.ad.base.download;

import android.support.annotation.Keep;

@Keep
public enum Status {
    /**
     * 默认，还没开始下载
     */
    DEFAULT,

    DOWNLOAD_START,

    DOWNLOAD_PROGRESS,

    /**
     * 暂停下载
     */
    DOWNLOAD_PAUSE,

    /**
     * 下载完成
     */
    DOWNLOAD_COMPLETE,

    /**
     * 下载错误
     */
    DOWNLOAD_ERROR,

    /**
     * 安装成功
     */
    INSTALL_SUCCESS,

    /**
     * 安装失败
     */
    INSTALL_FAILURE;
}
