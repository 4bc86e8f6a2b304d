/*
 * Describes one APK download for a package. It copies the package name and URL from a
 * SelectableItem, wraps the caller's listener in a DownloadStateListenerWrapper wired to the
 * report listener held by AdManager2, and works out a file path and a starting status. Tasks
 * compare and hash by package name alone, so two tasks for the same package are equal even if
 * their URLs differ.
 */
package com.lanrera.android.ad.base.download;

import android.content.Context;

import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.log.Logger2;

import java.io.File;

public class DownloadTask2 {

    private String downloadUrl;
    private String storagePath;
    private String name;
    private String packageName;
    private int progress;
    private DownloadStatus status;

    private DownloadListener2 listener;

    private String key;

    public DownloadTask2(Context context, SelectableItem info, DownloadListener2 downloadListener) {
        packageName = info.packageName;
        downloadUrl = info.downloadUrl;
        // The reporter is read from AdManager2 at construction, so tasks built before
        // AdManager2.init get a null reporter and their events are dropped.
        DownloadStateListenerWrapper wrapper = new DownloadStateListenerWrapper(downloadListener);
        wrapper.setStatReporter(AdManager2.getInstance().getStatistics());
        wrapper.setInstallInfo(info);
        this.listener = wrapper;
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            // The file path is the external files dir, then apk, then packageName plus .apk.
            // storagePath stays null when there is no external files dir or the apk folder cannot
            // be created.
            File targetDir = new File(externalFilesDir, "apk");
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                Logger2.logDebug("mkdirs failed, dir = " + targetDir.getAbsolutePath());
            } else {
                File target = new File(targetDir, packageName + ".apk");
                storagePath = target.getAbsolutePath();
            }
        } else {
            Logger2.logDebug("externalFilesDir == null");
        }

        // Status starts as INSTALL_SUCCESS when the package is already installed, and DEFAULT
        // otherwise; the task has no method that changes it afterwards.
        if (PackageUtil.isPackageInstalled(context, packageName)) {
            status = DownloadStatus.INSTALL_SUCCESS;
        } else {
            status = DownloadStatus.DEFAULT;
        }
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DownloadTask2 that = (DownloadTask2) o;

        return packageName != null ? packageName.equals(that.getPackageName()) : that.getPackageName() == null;

    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl='" + downloadUrl + '\'' +
                ", mStoragePath='" + storagePath + '\'' +
                ", mName='" + name + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mProgress=" + progress +
                ", mStatus=" + status +
                ", mKey='" + key + '\'' +
                '}';
    }
}
