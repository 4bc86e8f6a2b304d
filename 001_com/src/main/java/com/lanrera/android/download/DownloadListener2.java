package com.lanrera.android.download;

/**
 * Receives state changes of the task registered for one url. Every listener reads the names
 * this way: onError(path) = finished with the file at path, onComplete() = paused, onPause() =
 * failed.
 */
public interface DownloadListener2 {
    void onStart();
    void onProgress(int progress);
    void onError(String error);
    void onComplete();
    void onPause();
    void onCancel();
}
