/*
 * Watches one download's row in the downloads provider and turns each change into a single
 * listener call. On every change it re-reads the row through SystemDownloader.queryDownload and
 * reports a cancel when the row is gone; otherwise it maps the status to a pause, failure, success
 * or progress callback. A paused download with no network falls through to failure handling, and a
 * failure with all bytes received falls through to success. lastStatus keeps the previously mapped
 * status so that success is reported only on a transition into it.
 */
package com.lanrera.android.ad.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;

public class SystemDownloaderObserver extends ContentObserver {
    private Context context;
    private SystemDownloader downloader;
    private DownloadListener2 callback;
    private final long taskId;
    /**
     * Status mapped on the previous change; -1 until the first change, so a download that is
     * already successful when first seen sends no onSuccess.
     */
    private int lastStatus = -1;

    public SystemDownloaderObserver(Context context, long taskId, Handler handler, SystemDownloader downloader, DownloadListener2 callback) {
        super(handler);
        Logger2.debug("ZxAdDownload", "SystemDownloaderObserver --- SystemDownloaderObserver()");
        this.context = context;
        this.downloader = downloader;
        this.callback = callback;
        this.taskId = taskId;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Forwards a null URI, which the two-argument form treats as matching this download.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger2.debug("ZxAdDownload", "SystemDownloaderObserver --- onChange()");

        SystemDownloadInfo systemDownloadInfo = downloader.queryDownload(taskId);
        // A missing row is reported as cancelled before the URI is even checked.
        if (systemDownloadInfo == null) {
            notifyCancelled();
            return;
        }

        // Only changes on this download's own URI, or changes with no URI, are mapped; a
        // descendant URI is logged and ignored.
        if (uri == null || uri.equals(downloader.getTaskUri(taskId))) {
            int status = systemDownloadInfo.status;
            int reason = systemDownloadInfo.reason;
            long soFarBytes = systemDownloadInfo.soFarBytes;
            long totalBytes = systemDownloadInfo.totalBytes;
            long lastModified = systemDownloadInfo.timestamp;

            // Used only in the debug log.
            String snapshot = status + "_" + soFarBytes + "_" + totalBytes + "_" + lastModified;
            Logger2.debug("ZxAdDownload", "SystemDownloaderObserver --- onChange(), snapshot = " + snapshot);

            switch (status) {
                //paused; without network it is handled as failed
                case DownloadManager.STATUS_PAUSED: {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        notifyPaused();
                        break;
                    }
                    Logger2.logDebug("network unavailable!");
                    // Rewriting status makes lastStatus record a failure, and the missing break
                    // lets control fall into the failure case.
                    status = DownloadManager.STATUS_FAILED;
                }
                //failed; with all bytes received it is handled as successful
                case DownloadManager.STATUS_FAILED: {
                    // Only ERROR_CANNOT_RESUME with soFarBytes equal to totalBytes continues to
                    // success; any other reason or a byte shortfall is reported as a failure
                    // carrying the reason code.
                    if (reason != DownloadManager.ERROR_CANNOT_RESUME || soFarBytes != totalBytes) {
                        notifyFailure("reason = " + reason);
                        break;
                    }
                    Logger2.logDebug("reason == DownloadManager.ERROR_CANNOT_RESUME && soFarBytes == totalBytes");
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
                //success
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // E.g. RUNNING then SUCCESSFUL notifies once, while SUCCESSFUL then
                    // SUCCESSFUL, or SUCCESSFUL on the very first change, sends nothing.
                    if ((lastStatus != -1) && (lastStatus != DownloadManager.STATUS_SUCCESSFUL)) {
                        notifyFinished();
                    }
                    break;
                }
                //progress
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING: {
                    // The percentage from queryDownload, which is 0 while the size is unknown or
                    // zero; pending downloads report it too.
                    int progress = systemDownloadInfo.progress;
                    notifyProgress(progress);
                    break;
                }
                default: {
                    break;
                }
            }

            // Recorded for every matched change, including statuses the default case ignores.
            lastStatus = status;
        } else {
            Logger2.debug("ZxAdDownload", "incorrect uri, uri = " + uri);
        }
    }

    private void notifyProgress(int progress) {
        if (callback != null) {
            callback.onProgress(taskId, progress);
        }
    }

    private void notifyPaused() {
        if (callback != null) {
            callback.onPause(taskId);
        }
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onSuccess(taskId);
        }
    }

    private void notifyFailure(String message) {
        if (callback != null) {
            callback.onError(taskId, message);
        }
    }

    private void notifyCancelled() {
        if (callback != null) {
            callback.onCancel(taskId);
        }
    }
}
