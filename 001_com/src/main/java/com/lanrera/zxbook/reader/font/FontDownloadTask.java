/*
 * Listens to one font download and relays its events to FontManager on the main thread. Progress
 * is stored for polling and posted as notifyProgress. The callback that receives the downloaded
 * file path checks the file's MD5, renames the file to the target and posts onDownloadComplete. A
 * hash mismatch or a pause posts notifyFailed, which also drops the task from FontManager.
 */
package com.lanrera.zxbook.reader.font;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.Md5Util;

import java.io.File;

public class FontDownloadTask implements DownloadListener2 {
    /**
     * Posting through this main-looper handler keeps FontManager's maps and listeners on the main
     * thread, whatever thread the downloader calls from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String key;
    private String md5;
    private File targetFile;
    /**
     * Holds the last value from onProgress, which FontManager.getDownloadProgress reads; it starts
     * at 0.
     */
    private int progress;

    FontDownloadTask(String key,String md5, File targetFile) {
        this.key = key;
        this.md5 = md5;
        this.targetFile = targetFile;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int newProgress) {
        progress = newProgress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FontManager.getInstance().notifyProgress(key,newProgress);
            }
        });
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(String path) {
        // the downloaded file is only moved into place when its md5 matches
        File file = new File(path);
        String md5 = Md5Util.md5File(file);
        if (!TextUtils.equals(md5, this.md5)) {
            Logger2.logError("onDownloadComplete: md5 error, md5 = " + md5 + ", mMd5 = " + this.md5);
            // Reuses the pause path, so a hash mismatch reaches listeners as a failure and the
            // task is removed. The file at path is left where it is.
            onPause();
            return;
        }

        file.renameTo(targetFile);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FontManager.getInstance().onDownloadComplete(key,targetFile);
            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPause() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FontManager.getInstance().notifyFailed(key);
            }
        });
    }
}
