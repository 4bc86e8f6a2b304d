/*
 * Describes one APK download for a package: its URL, target file, progress, status and listener.
 * The constructor wraps the caller's listener with stats reporting and install info, places the
 * file under the app's external files directory, and starts the status at installed when the
 * package is already present. Tasks are equal by package name alone.
 */
package com.lanrera.android.ad.base.download;

import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.util.PackageUtils;
import com.lanrera.android.logger.Logger;

import java.io.File;

/**
 * 下载任务
 */
@Keep
public class DownloadTask {
    private String mDownloadUrl;
    private String mStoragePath;
    private DownloadStateListener mDownloadStateListener;
    private String mName;
    private String mPackageName;
    private int mProgress;
    private Status mStatus;
    private String mKey;

    /**
     * The name and key stay null until their setters are called.
     */
    public DownloadTask(Context context, SelectableItem info, DownloadStateListener listener) {
        mPackageName = info.packageName;
        mDownloadUrl = info.downloadUrl;
        mDownloadStateListener = initDownloadStateListenerWrapper(info, listener);

        // The target path is <external files dir>/apk/<package>.apk; if that directory is
        // unavailable or cannot be made, the storage path stays null and only a warning is logged.
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            dir = new File(dir, "apk");
            if (dir.exists() || dir.mkdirs()) {
                File path = new File(dir, mPackageName + ".apk");
                mStoragePath = path.getAbsolutePath();
            } else {
                Logger.w("mkdirs failed, dir = " + dir.getAbsolutePath());
            }
        } else {
            Logger.w("externalFilesDir == null");
        }
        mStatus = PackageUtils.isAppInstalled(context, mPackageName) ? Status.INSTALL_SUCCESS : Status.DEFAULT;
    }

    /**
     * Protected so a subclass can supply a different wrapper; the returned wrapper, not the
     * caller's listener, is what getDownloadStateListener hands out.
     */
    protected DownloadStateListener initDownloadStateListenerWrapper(SelectableItem info, DownloadStateListener listener) {
        DownloadStateListenerWrapper wrapper = new DownloadStateListenerWrapper(listener);
        wrapper.setStatReporter(UnionAdSdk.getInstance().getStats());
        wrapper.setInstallInfo(info);
        return wrapper;
    }

    public DownloadStateListener getDownloadStateListener() {
        return mDownloadStateListener;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        mStoragePath = storagePath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Does not move the storage path, which was built from the old name, and it changes equals and
     * hashCode for a task already held in a hash-based collection.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        // Only the package name counts: two tasks with different URLs for the same package are
        // equal, so a hash-based set keeps one task per package.
        return (mPackageName != null) ? mPackageName.equals(that.getPackageName()) : that.getPackageName() == null;
    }

    @Override
    public int hashCode() {
        return (mPackageName != null) ? mPackageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mStoragePath='" + mStoragePath + '\'' +
                ", mName='" + mName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mProgress=" + mProgress +
                ", mStatus=" + mStatus +
                ", mKey='" + mKey + '\'' +
                '}';
    }
}
