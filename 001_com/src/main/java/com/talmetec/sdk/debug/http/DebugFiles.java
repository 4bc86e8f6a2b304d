/*
 * Resolves the on-disk locations that the HTTP debug hooks read. These are an "sdk_debug" folder
 * at the external storage root with "http" and "lock" subfolders, plus per-URL file names built
 * from a mark and the URL's last path segment. The Context parameters are not read; directories
 * are created when first asked for.
 */
package com.talmetec.sdk.debug.http;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.exception.AdSdkException;

import java.io.File;
import java.util.List;

public class DebugFiles {

    /**
     * Throws AdSdkException when external storage is not mounted or its root is absent, so every
     * other path method here fails the same way. It does not create sdk_debug itself.
     */
    static File baseDir() throws AdSdkException {
        File sdcard;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Environment.getExternalStorageDirectory() != null
                && Environment.getExternalStorageDirectory().exists()) {
            sdcard = new File(Environment.getExternalStorageDirectory(), "sdk_debug");
        } else {
            throw new AdSdkException("base dir fail");
        }
        return sdcard;
    }

    public static File httpDir(Context context) throws AdSdkException {
        File dir = new File(DebugFiles.baseDir(), "http");
        if (!dir.exists()) {
            // mkdirs also creates sdk_debug when needed. Its result is ignored, so callers can
            // receive a directory that does not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static File lockDir(Context context) throws AdSdkException {
        File dir = new File(DebugFiles.baseDir(), "lock");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File jsonFile(Context context, String url, String mark) throws AdSdkException {
        String name = DebugFiles.lastPathSegment(url);
        File file = null;
        File httpDir = DebugFiles.httpDir(AdClientContext.getClientContext());
        if (!TextUtils.isEmpty(name)) {
            file = new File(httpDir, mark + "_" + name + ".json");
        }
        return file;
    }

    /**
     * Uses the same naming as jsonFile with a .lock suffix in the lock folder, for example
     * lock/response_config.lock.
     */
    public static File lockFile(Context context, String url, String mark) throws AdSdkException {
        String name = DebugFiles.lastPathSegment(url);
        File file = null;
        File lockDir = DebugFiles.lockDir(AdClientContext.getClientContext());
        if (!TextUtils.isEmpty(name)) {
            file = new File(lockDir, mark + "_" + name + ".lock");
        }
        return file;
    }

    public static String lastPathSegment(String url) {
        String name = "";
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments != null && segments.size() > 0) {
            name = segments.get(segments.size() - 1);
        }
        return name;
    }

}
