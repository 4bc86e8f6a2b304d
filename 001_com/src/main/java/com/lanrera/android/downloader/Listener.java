/*
 * Callbacks reporting one download's lifecycle: start, progress, completion with the file path,
 * pause, cancel and error.
 */
package com.lanrera.android.downloader;

import android.support.annotation.Keep;

@Keep
public interface Listener {

    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadComplete(String path);

    void onDownloadPause();

    void onDownloadCancel();

    void onDownloadError();

}
