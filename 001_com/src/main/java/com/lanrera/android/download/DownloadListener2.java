package com.lanrera.android.download;

/**
 * Receives state changes of the task registered for one url.
 */
public interface DownloadListener2 {
    void onStart();
    void onProgress(int progress);
    void onError(String error);
    void onComplete();
    void onPause();
    void onCancel();
}
