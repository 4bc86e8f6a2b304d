/*
 * Works out where downloaded APK files are kept. When the imported SDK reports a version code
 * below 20 and external storage is mounted, a shared folder on external storage is used. Otherwise
 * a subfolder of the cache root is used, which prefers the external cache and falls back to the
 * internal cache. getApkDir adds "apk" to whichever download folder was chosen.
 */
package com.talmetec.sdk.view.strategy.nfi;

import android.content.Context;
import android.os.Environment;

import com.qq.e.comm.managers.status.SDKStatus;

import java.io.File;

/**
 * 路径获取工具类
 *
 */
public class DownloadDirs {

    /**
     * getExternalCacheDir can return null when external storage is unavailable, so the internal
     * cache directory from the same application context is the fallback.
     */
    public static File getCacheRoot(Context context) {
        File cacheRoot = context.getApplicationContext().getExternalCacheDir();
        File cacheDir = context.getApplicationContext().getCacheDir();
        if (cacheRoot == null) {
            cacheRoot = cacheDir;
        }
        return cacheRoot;
    }

    // 获取下载目录
    public static File getDownloadDir(Context context) {
        File f = null;
        boolean isAppDir = true;
        // Only version codes below 20 use the shared external folder; the mount check and non-null
        // guard come before touching it.
        if (SDKStatus.getSDKVersionCode() < 20 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory() != null) {
            File sd = Environment.getExternalStorageDirectory();
            if (sd != null && sd.exists()) {
                f = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD");
                if (!f.exists()) {
                    f.mkdirs();
                }
                isAppDir = false;
            }
        }
        // The cache-based folder is returned without being created here, unlike the external
        // branch.
        if (isAppDir) {
            f = new File(getCacheRoot(context), "com_qq_e_download");
        }
        return f;
    }

    /**
     * The apk subfolder is not created; callers such as isAvailable check existence themselves.
     */
    public static File getApkDir(Context context) {
        File downloadDir = getDownloadDir(context);
        File apkDir = new File(downloadDir, "apk");
        return apkDir;
    }
}
