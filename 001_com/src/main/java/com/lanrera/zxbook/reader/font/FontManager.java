/*
 * Keeps an in-memory registry of fonts loaded from an app-specific "fonts" directory and runs font
 * downloads, reporting progress, success and failure to per-key listeners. init scans the
 * directory once and registers each file through loadFont. startDownload creates one
 * FontDownloadTask per key and attaches it to a lazily built downloader. The task posts back to
 * notifyProgress, onDownloadComplete or notifyFailed on the main thread, and these clear the task
 * and fan out to listeners. The maps are plain HashMaps, so callers are expected to use them from
 * the main thread too.
 */
package com.lanrera.zxbook.reader.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.download.OkHttpFetcher;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.Md5Util;
import com.lanrera.network.ApiClient;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FontManager {
    private static final String TAG = "FontManager";
    private static final FontManager INSTANCE = new FontManager();
    /**
     * Keyed by file name. Downloaded files are named after their MD5, so a downloaded font is
     * registered under the hash string, not the key passed to startDownload.
     */
    private Map<String, Font> fontMap = new HashMap<>();
    /**
     * HashSet per key, so adding the same listener twice registers it once. Sets are not cleared
     * when a download ends, so callers remove their own listeners.
     */
    private Map<String, Set<FontDownloadCallback>> listeners = new HashMap<>();
    /**
     * Holds at most one task per key, and a present entry means that download is in progress.
     */
    private Map<String, FontDownloadTask> downloadTasks = new HashMap<>();
    private File fontDir;
    private DownloadManager2 downloader;

    private FontManager() {
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /**
     * fontDir doubles as the "already initialised" flag. It is assigned before mkdirs, so after a
     * failed mkdirs later calls still return early.
     */
    public void init() {
        if (fontDir != null) {
            return;
        }
        File externalFilesDir = AppHelper.getContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Logger2.error(TAG, "externalFilesDir == null");
            return;
        }
        fontDir = new File(externalFilesDir, "fonts");
        if (!fontDir.exists()) {
            if (!fontDir.mkdirs()) {
                return;
            }
        }

        // listFiles returns null if the path is not a readable directory.
        File[] files = fontDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            loadFont(file);
        }
    }

    /**
     * Typeface.createFromFile throws on a file it cannot read as a font. The exception is caught
     * and null is returned, so such a file is logged and left out of fontMap. The family is the
     * file's absolute path.
     */
    private Font loadFont(File file) {
        try {
            Typeface typeface = Typeface.createFromFile(file);
            String name = file.getName();
            Font font = new Font();
            font.setKey(name);
            font.setFamily(file.getAbsolutePath());
            font.setTypeface(typeface);
            fontMap.put(name, font);
            Logger2.debug(TAG, "addFontFromFile: font = " + font);
            return font;
        } catch (Exception e) {
            Logger2.error(TAG, "addFontFromFile", e);
        }
        return null;
    }

    @Nullable
    public Font getFont(String key) {
        return fontMap.get(key);
    }

    @MainThread
    public void startDownload(String md5, String key) {
        // The target file is named by its MD5 inside fontDir. An existing file with a matching
        // hash ends the call without a download or any listener callback, and a mismatched file is
        // deleted before downloading.
        File file = new File(fontDir, md5);
        if (file.exists()) {
            // 如果文件存在并且md5匹配，就不再下载
            if (TextUtils.equals(Md5Util.md5File(file), md5)) {
                Logger2.debug(TAG, "already exists: md5 = " + md5);
                return;
            } else {
                file.delete();
            }
        }

        // A second call for a key that is already downloading is ignored, even if its md5 differs.
        FontDownloadTask fontDownloadTask = downloadTasks.get(key);
        if (fontDownloadTask != null) {
            return;
        }

        fontDownloadTask = new FontDownloadTask(key,md5, file);
        downloadTasks.put(key, fontDownloadTask);
        FontDownloadTask finalFontDownloadTask = fontDownloadTask;

        // Built on first use over the ApiClient headers client and reused for later downloads.
        if (downloader == null) {
            Context context = AppHelper.getContext();
            OkHttpClient headersClient = ApiClient.getInstance().getHeadersClient();
            OkHttpFetcher fetcher = new OkHttpFetcher(headersClient);
            downloader = new DownloadManager2.Builder(context)
                    .setFetcher(fetcher)
                    .build();
        }

        // The task is attached as the listener under the same key that is then enqueued.
        downloader.addListener(key, finalFontDownloadTask);
        downloader.enqueue(key);
    }

    public boolean isDownloading(String key) {
        // True from startDownload until onDownloadComplete or notifyFailed removes the task.
        return downloadTasks.get(key) != null;
    }

    /**
     * Returns 0 when no task exists, so a finished download and one never started read the same.
     */
    public int getDownloadProgress(String key) {
        FontDownloadTask fontDownloadTask = downloadTasks.get(key);
        if (fontDownloadTask != null) {
            return fontDownloadTask.getProgress();
        }
        return 0;
    }

    @MainThread
    public void addListener(String key, FontDownloadCallback listener) {
        if (listener == null) {
            return;
        }

        Set<FontDownloadCallback> list = listeners.get(key);
        if (list == null) {
            list = new HashSet<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    @MainThread
    public void removeListener(String key, FontDownloadCallback listener) {
        if (listener == null) {
            return;
        }

        Set<FontDownloadCallback> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    void notifyProgress(String key, int progress) {
        Set<FontDownloadCallback> list = listeners.get(key);
        if (list != null) {
            for (FontDownloadCallback listener:list) {
                listener.onDownloadProgress(key,progress);
            }
        }
    }

    /**
     * The task is removed before listeners run, so isDownloading is already false inside their
     * callbacks. font is null if loadFont failed, and listeners then receive null.
     */
    void onDownloadComplete(String key, File file) {
        downloadTasks.remove(key);
        Font font = loadFont(file);

        Set<FontDownloadCallback> list = listeners.get(key);
        if (list != null) {
            for (FontDownloadCallback listener:list) {
                listener.onDownloadSuccess(key,font);
            }
        }
    }

    void notifyFailed(String key) {
        downloadTasks.remove(key);
        Set<FontDownloadCallback> list = listeners.get(key);
        if (list != null) {
            for (FontDownloadCallback listener:list) {
                listener.onDownloadFailed(key);
            }
        }
    }
}
