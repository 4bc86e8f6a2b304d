/*
 * A class rather than an interface, so callers override only the steps they need: every notice is
 * empty and both gates return true. ApkDownloadTask calls onStart and onDownloading, then
 * completed or failed, then installer start or install failure.
 */
package com.talmetec.api2.common;

import com.talmetec.api2.model.AdError2;

/**
 * Steps of an ad's APK download and install; times are in ms.
 */
public class DownloadCallback {
    public void onStart() {
    }

    public void onDownloading() {
    }

    public void onDownloadCompleted(long time) {
    }

    public void onDownloadFailed(long time, AdError2 error) {
    }

    public void onInstallerStart(long time) {
    }

    public void onInstalled(long time) {
    }

    public void onInstallFailed(long time, AdError2 error) {
    }

    public boolean shouldDownload() {
        return true;
    }

    public boolean shouldInstall() {
        return true;
    }
}
