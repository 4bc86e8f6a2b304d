/*
 * On a background thread, downloads the URL given as the first argument into a file named after
 * the second argument plus .apk. Back on the main thread it reports the result and opens the
 * package installer through a FileProvider URI. DownloadCallback gates both steps, with
 * shouldDownload asked before starting and shouldInstall after success, and its step methods
 * receive the current time in ms.
 */
package com.talmetec.api2.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.AdError2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's APK (url, packageName, title) into the app's download folder and opens the
 * installer.
 */
public class ApkDownloadTask extends AsyncTask<String, Void, File> {
    private final Context context;
    private final AdData adData;
    private final DownloadCallback callback;
    private String error;

    public ApkDownloadTask(Context context, AdData adData, DownloadCallback callback) {
        this.context = context;
        this.adData = adData;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here keeps doInBackground from running, and onPostExecute is then not called.
        if (callback.shouldDownload()) {
            callback.onStart();
            callback.onDownloading();
        } else {
            cancel(false);
        }
    }

    @Override
    protected File doInBackground(String... args) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir("apk");
        // FileOutputStream truncates, so a file with the same name from an earlier download is
        // overwritten.
        File file = new File(dir == null ? context.getFilesDir() : dir, args[1] + ".apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
            // try-with-resources closes both streams, and the finally block disconnects even when
            // the copy fails.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            // Any exception, including an HTTP error status raised by getInputStream, ends as a
            // null file; valueOf turns a null message into the text null.
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // A single timestamp serves every callback in this call.
        long now = System.currentTimeMillis();
        if (file == null) {
            // 60001 marks a download failure, and 60002 below marks an install failure.
            callback.onDownloadFailed(now, new AdError2(60001, "下载失败:" + error));
            return;
        }
        callback.onDownloadCompleted(now);
        if (!callback.shouldInstall()) {
            return;
        }
        try {
            // The authority must match a FileProvider the app declares; otherwise getUriForFile
            // throws, and the catch reports an install failure.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets
            // the installer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            // Only the installer's launch is reported here; this task never calls onInstalled.
            callback.onInstallerStart(now);
        } catch (Exception e) {
            callback.onInstallFailed(now, new AdError2(60002, "安装失败:" + e.getMessage()));
        }
    }
}
