package com.lanrera.android.ad.base.download;

public interface DownloadListener2 {

    /**
     * 下载进度回调
     *
     * @param id       task id
     * @param progress 进度
     */
    void onProgress(long id, int progress);

    /**
     * 下载暂停
     */
    void onPause(long id);

    /**
     * 下载错误
     */
    void onError(long id, String msg);

    /**
     * 下载成功
     */
    void onSuccess(long id);

    /**
     * 下载取消
     */
    void onCancel(long id);
}
