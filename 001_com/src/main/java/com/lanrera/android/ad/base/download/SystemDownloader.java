/*
 * Drives Android's DownloadManager for download tasks, keyed by each task's storage path: the
 * download id for a path is kept in PreferenceStore so a later startDownload call finds the same
 * system download again. startDownload reads that id, queries the system row through
 * queryDownload, and then installs a complete file, resumes a paused download, re-enqueues a
 * failed one or one whose file is gone, or enqueues a fresh request through realStart. For the id
 * that is current afterwards it registers a SystemDownloaderObserver on that id's downloads
 * content URI, kept in a map so repeated starts do not attach a second observer.
 */
package com.lanrera.android.ad.base.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrera.android.ad.base.util.PreferenceStore;
import com.lanrera.android.log.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SystemDownloader {

    private Context context;
    /**
     * Base URI of the downloads provider rows; getTaskUri appends a download id to it, and each
     * observer is registered on such a per-id URI.
     */
    private Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
    private DownloadManager downloadManager;
    /**
     * One observer per download id; registerObserver checks this map so an id is not observed
     * twice, and unregisterObserver removes the entry before detaching it.
     */
    private Map<Long, SystemDownloaderObserver> observers;
    /**
     * Maps a task's storage path to the download id last enqueued for it, so the same file is
     * matched to its system download across calls.
     */
    private final PreferenceStore taskIdStore;
    private final ContentResolver contentResolver;
    /**
     * Main-looper handler given to every observer, so content change callbacks run on the main
     * thread.
     */
    private Handler handler;

    @SuppressLint("UseSparseArrays")
    public SystemDownloader(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.contentResolver = this.context.getContentResolver();
        this.observers = new HashMap<>();
        this.taskIdStore = PreferenceStore.getInstance();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Chooses what to do from the state of the task's last known system download, and ends with an
     * observer registered on whichever id is now current.
     */
    public void startDownload(DownloadTask2 task) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- startDownload()");

        if (task == null) {
            Logger2.debug("ZxAdDownload", "SystemDownloader --- downloadTask == null");
            return;
        }

        // A task already marked installed is only launched; no download state is read or changed.
        if (task.getStatus() == DownloadStatus.INSTALL_SUCCESS) {
            launchApp(task);
            return;
        }

        try {
            // getTaskId gives 0 for a null task or an empty storage path; when queryDownload finds
            // no row for the id it returns null, which leads to a fresh enqueue below.
            long lastTaskId = getTaskId(task);

            SystemDownloadInfo systemDownloadInfo = queryDownload(lastTaskId);
            Logger2.debug("ZxAdDownload", "SystemDownloader --- systemDownloadInfo = " + systemDownloadInfo);
            long taskId = lastTaskId;
            if (systemDownloadInfo != null) {
                // The system row's title replaces the task name, and realStart keeps it because it
                // only fills in a name when the name is empty.
                task.setName(systemDownloadInfo.title);

                // Complete means a known size with every byte received, e.g. 5242880 of 5242880; a
                // complete row whose file no longer exists is downloaded again rather than
                // reported.
                if (systemDownloadInfo.totalBytes > 0 && systemDownloadInfo.soFarBytes == systemDownloadInfo.totalBytes) {
                    if (systemDownloadInfo.path != null && new File(systemDownloadInfo.path).exists()) {
                        // Returns before any observer is registered: the listener gets onSuccess
                        // with the stored id, and the file is handed to FileInstaller.
                        onDownloadSuccess(systemDownloadInfo, getTaskId(task), task.getListener());
                        return;
                    } else {
                        taskId = restartDownload(task, lastTaskId);

                    }
                } else if (systemDownloadInfo.status == DownloadManager.STATUS_PAUSED) {
                    // resumeDownload writes to the same stored id, so taskId stays lastTaskId and
                    // that id's observer is registered below.
                    resumeDownload(task);
                } else if (systemDownloadInfo.status == DownloadManager.STATUS_FAILED) {
                    taskId = restartDownload(task, lastTaskId);
                }
            } else {
                // There is no system row for the stored id, so any observer left on it is detached
                // before the new request gets a new id.
                unregisterObserver(lastTaskId);
                taskId = realStart(task);
            }

            // Only a non-negative id gets an observer; for an id that already has one,
            // registerObserver does nothing.
            if (taskId >= 0) {
                registerObserver(taskId, task.getListener());
            }

        } catch (Exception exception) {
            Logger2.error("ZxAdDownload", "SystemDownloader --- Exception: ", exception);
            // Reports the stored id, which is still the old one if the exception came before
            // realStart saved a new id.
            onDownloadFailure(task, exception.getMessage());
        }
    }

    /**
     * Opens the task's package through its launch intent; when the package has no launch intent
     * the call is only logged.
     */
    private void launchApp(DownloadTask2 task) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(task.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Logger2.debug("ZxAdLogger", "SystemDownloader --- packageManager.getLaunchIntentForPackage() is null");
        }
    }

    /**
     * Removes the old download and its observer first; realStart then stores the new id over the
     * old one.
     */
    private long restartDownload(DownloadTask2 task, long lastTaskId) {
        downloadManager.remove(lastTaskId);
        unregisterObserver(lastTaskId);
        return realStart(task);
    }

    /**
     * Appends the id as the last path segment of downloadsUri; the observer compares incoming
     * change URIs against this value.
     */
    public Uri getTaskUri(long taskId) {
        return ContentUris.withAppendedId(downloadsUri, taskId);
    }

    /**
     * Reads the id stored under the task's storage path; a null task or an empty path yields 0
     * without any lookup.
     */
    private long getTaskId(DownloadTask2 task) {
        if (task == null) {
            return 0;
        }
        if (TextUtils.isEmpty(task.getStoragePath())) {
            return 0;
        }
        return taskIdStore.getLong(task.getStoragePath());
    }

    /**
     * Stores the id under the storage path, overwriting any earlier id; with a null task or an
     * empty path nothing is saved, and later getTaskId calls return 0 for it.
     */
    private void saveTaskId(DownloadTask2 task, long taskId) {
        if (task == null) {
            return;
        }
        if (TextUtils.isEmpty(task.getStoragePath())) {
            return;
        }
        taskIdStore.putLong(task.getStoragePath(), taskId);
    }

    /**
     * Creates and registers an observer only when the id has none; a second call for the same id
     * keeps the first observer and ignores the new listener.
     */
    private void registerObserver(long taskId, DownloadListener2 listener) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- registerContentObserver() called with: taskId = [" + taskId + "]");

        SystemDownloaderObserver observer = observers.get(taskId);
        if (observer == null) {
            observer = new SystemDownloaderObserver(context, taskId, handler, this, listener);
            observers.put(taskId, observer);

            Uri uri = getTaskUri(taskId);
            // notifyForDescendants is true, so changes on URIs below the id's URI also reach the
            // observer.
            contentResolver.registerContentObserver(uri, true, observer);
            Logger2.debug("ZxAdDownload", "SystemDownloader --- mContentResolver.registerContentObserver()");
        }
    }

    /**
     * An id without an observer is a no-op, so callers can call this without checking first.
     */
    private void unregisterObserver(long taskId) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- unregisterContentObserver() called with: taskId = [" + taskId + "]");
        SystemDownloaderObserver observer = observers.get(taskId);
        if (observer != null) {
            observers.remove(taskId);
            contentResolver.unregisterContentObserver(observer);
            Logger2.debug("ZxAdDownload", "SystemDownloader --- mContentResolver.unregisterContentObserver()");
        }
    }

    /**
     * Reports success to the listener before installation of the file at the row's local path
     * starts.
     */
    private void onDownloadSuccess(SystemDownloadInfo systemDownloadInfo, long taskId, DownloadListener2 callback) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- onDownloadSuccess()");

        if (callback != null) {
            callback.onSuccess(taskId);
        }

        FileInstaller.install(context, systemDownloadInfo.path);

    }

    /**
     * Reports the id currently stored for the task's path, together with the exception message.
     */
    private void onDownloadFailure(DownloadTask2 downloadTask, String message) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- onDownloadFailure()");
        DownloadListener2 callback = downloadTask.getListener();
        if (callback != null) {
            callback.onError(getTaskId(downloadTask), message);
        }

    }

    /**
     * Reads one download row by id and copies its status, reason, local path, title, byte counts,
     * last-modified time and a percentage into a SystemDownloadInfo; returns null when the cursor
     * is null or empty, and closes the cursor in both cases.
     */
    public SystemDownloadInfo queryDownload(long taskId) {
        SystemDownloadInfo ret = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            String path = null;
            // Above API 23 the local path is the path part of the local URI column, and it stays
            // null when that column is null; older versions read the local filename column.
            if (Build.VERSION.SDK_INT > 23) {
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (uriString != null) {
                    path = Uri.parse(uriString).getPath();
                }
            } else {
                path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
            long soFarBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int progress = 0;
            // Progress stays 0 while the total size is unknown or zero; e.g. 256 of 1024 bytes
            // gives (256 / 1024) * 100 = 25, and the int cast truncates any fraction.
            if (totalBytes > 0) {
                progress = (int) ((1.0f * soFarBytes / (totalBytes < 0 ? 0 : totalBytes)) * 100);
            }

            long lastModified = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));

            ret = new SystemDownloadInfo();
            ret.status = status;
            ret.reason = reason;
            ret.path = path;
            ret.title = title;
            ret.soFarBytes = soFarBytes;
            ret.totalBytes = totalBytes;
            ret.timestamp = lastModified;
            ret.progress = progress;
        }
        if (c != null) {
            c.close();
        }
        return ret;
    }

    /**
     * Enqueues a new request and saves its id under the storage path; later startDownload and
     * onDownloadFailure calls read that id back.
     */
    private long realStart(DownloadTask2 downloadTask) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- realStart()");

        String defaultName = downloadTask.getPackageName();
        // A task without a name falls back to its package name, which enqueue uses as the
        // notification title.
        if (TextUtils.isEmpty(downloadTask.getName())) {
            downloadTask.setName(defaultName);
        }

        String url = downloadTask.getDownloadUrl();
        String path = downloadTask.getStoragePath();

        Logger2.debug("ZxAdDownload", "name: " + downloadTask.getName() + ", path: " + path + ", url = " + url);

        long taskId = enqueue(downloadTask);
        Logger2.debug("ZxAdDownload", "id: " + taskId + ", task: " + downloadTask);
        saveTaskId(downloadTask, taskId);

        return taskId;
    }

    /**
     * Builds a request that saves to the storage path as a file URI, shows a visible notification
     * titled with the task name, and allows mobile and Wi-Fi but not roaming; returns the id the
     * download manager assigns.
     */
    private long enqueue(DownloadTask2 downloadTask) {
        Logger2.debug("ZxAdDownload", "SystemDownloader --- enqueue()");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadTask.getDownloadUrl()));

        String path = downloadTask.getStoragePath();
        // The parent directory is prepared before the destination is set on the request.
        ensureParentDir(path);

        request.setDestinationUri(Uri.parse("file://" + path));
        request.setTitle(downloadTask.getName());
        request.setAllowedOverRoaming(false);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        return downloadManager.enqueue(request);
    }

    /**
     * Creates only the immediate parent directory when it is missing; a null or empty path is
     * skipped.
     */
    private void ensureParentDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new java.io.File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdir();
            }
        }
    }

    /**
     * Resumes by writing a status directly into the provider row for the stored id rather than
     * through DownloadManager.
     */
    public void resumeDownload(DownloadTask2 task) {
        long taskId = getTaskId(task);
        Uri uri = getTaskUri(taskId);

        ContentValues cv = new ContentValues();
        // 192 is the downloads provider's own "running" status
        cv.put(DownloadManager.COLUMN_STATUS, 192);
        contentResolver.update(uri, cv, null, null);
    }
}
