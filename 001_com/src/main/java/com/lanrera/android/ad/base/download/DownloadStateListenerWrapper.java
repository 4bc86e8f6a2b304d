/*
 * Decorates a download listener so that each download callback is first forwarded to the wrapped
 * listener and then sent as a named report event. The report listener and the install details are
 * supplied through setters after construction. Without a report listener events are dropped, and
 * without install details they carry no parameters. Pause is the only callback that is forwarded
 * but never reported.
 */
package com.lanrera.android.ad.base.download;

import com.lanrera.android.ad.base.report.ReportListener;
import com.lanrera.android.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public class DownloadStateListenerWrapper implements DownloadListener2 {

    private DownloadListener2 listener;
    private SelectableItem installInfo;
    private ReportListener statReporter;

    /**
     * Set on the first progress callback and never reset, so one wrapper sends ad_download_begin
     * at most once.
     */
    private boolean downloadStarted;

    public DownloadStateListenerWrapper(DownloadListener2 listener) {
        this.listener = listener;
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- DownloadStateListenerWrapper()");
    }

    public void setStatReporter(ReportListener stat) {
        this.statReporter = stat;
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- setAdStat()");
    }

    public void setInstallInfo(SelectableItem installInfo) {
        this.installInfo = installInfo;
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- setInstallPackageInfo()");
    }

    @Override
    public void onProgress(long id, int progress) {
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- onProgress() called with: id = [" + id + "], progress = [" + progress + "]");
        // Each callback accepts a null wrapped listener and still goes on to its own reporting
        // step.
        if (listener != null) {
            listener.onProgress(id, progress);
        }
        if (!downloadStarted) {
            reportEvent("ad_download_begin");
            downloadStarted = true;
        }
    }

    @Override
    public void onPause(long id) {
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- onPause() called with: id = [" + id + "]");
        if (listener != null) {
            listener.onPause(id);
        }
    }

    @Override
    public void onSuccess(long id) {
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- onSuccess() called with: id = [" + id + "]");
        if (listener != null) {
            listener.onSuccess(id);
        }
        reportEvent("ad_download_success");
    }

    @Override
    public void onError(long id, String msg) {
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- onError() called with: id = [" + id + "], msg = [" + msg + "]");
        if (listener != null) {
            listener.onError(id, msg);
        }
        reportEvent("ad_download_failure");
    }

    @Override
    public void onCancel(long id) {
        Logger2.debug("ZxAdDownload", "DownloadStateListenerWrapper --- onCancel() called with: id = [" + id + "]");
        if (listener != null) {
            listener.onCancel(id);
        }
        reportEvent("ad_download_cancel");
    }

    /**
     * Builds the parameters from the install info, replacing a null package name or URL with an
     * empty string so the map holds no null values. verCode is added as its decimal text. The
     * second argument to onReport is always an empty string here.
     */
    private void reportEvent(String eventName) {
        if (statReporter == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (installInfo != null) {
            params.put("packageName", (installInfo.packageName == null ? "" : installInfo.packageName));
            params.put("downloadUrl", (installInfo.downloadUrl == null ? "" : installInfo.downloadUrl));
            params.put("verCode", String.valueOf(installInfo.verCode));
        }
        statReporter.onReport(eventName, "", params);
    }
}
