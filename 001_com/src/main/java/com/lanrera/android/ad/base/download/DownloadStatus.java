package com.lanrera.android.ad.base.download;

/**
 * 广告应用下载状态
 */
public enum DownloadStatus {
    DEFAULT, //未下载未安装

    DOWNLOAD_START, //开始下载
    DOWNLOAD_PROGRESS, //下载中
    DOWNLOAD_PAUSE, //下载暂停
    DOWNLOAD_COMPLETE, //下载完成
    DOWNLOAD_ERROR, //下载错误

    INSTALL_SUCCESS, // 安装完成
    INSTALL_FAILURE // 安装错误
}
