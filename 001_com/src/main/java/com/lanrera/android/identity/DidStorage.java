/*
 * Keeps a short string in three encrypted copies: an app-private SharedPreferences entry, a file
 * in the shared Android/data folder and a file in a zhaoxi folder at the external storage root.
 * save writes all three only when write-storage permission is held. load tries preferences first,
 * then the Android/data file, then the zhaoxi file, and rewrites whichever copy it finds into the
 * other places, so a cleared copy comes back on the next read. Every stored copy is the output of
 * CipherUtil.encryptSafe, and every read passes through CipherUtil.decryptSafe.
 */
package com.lanrera.android.identity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 标准的本地化存储
 * {@link #save}保存的内容加密后同时写入以下3个地方（需要写存储权限）：sp、Android/data 目录下的文件、sdcard 根目录 zhaoxi 目录下的文件<br />
 * {@link #load}读取的顺序：sp、Android/data 目录下的文件、zhaoxi 目录下的文件<br />
 */
public class DidStorage {

    public static void save(Context context, String fileName, String content) {
        saveEncrypted(context, fileName, content, "");
    }

    /**
     * Returns false and writes nothing, not even the preferences copy, when WRITE_EXTERNAL_STORAGE
     * is not granted; tag is not used when saving.
     */
    public static boolean saveEncrypted(Context context, String fileName, String content, String tag) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) return false;

        // The same encrypted text goes to all three places, so any one of them can later restore
        // the others.
        String encryptContent = CipherUtil.encryptSafe(content);

        File file = getPrimaryFile(context, fileName);
        writeFileContent(file, encryptContent);

        File backupFile = getBackupFile(file, fileName);
        writeFileContent(backupFile, encryptContent);

        // File write failures are only logged, so true means the permission was present, not that
        // each write succeeded.
        writePrefs(context, fileName, encryptContent);

        return true;
    }

    public static String load(Context context, String fileName) {
        return loadContent(context, fileName, "");
    }

    /**
     * Returns the first non-empty copy, or null. Read permission matters only after a preferences
     * miss: without it the method returns null there and never reads the files. Text from a file
     * has every match of tag removed, while the preferences copy is returned as stored.
     */
    public static String loadContent(Context context, String fileName, String tag) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasReadPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // 读取顺序：sp、Android/data 目录下的文件、zhaoxi 目录下的文件
        File file = getPrimaryFile(context, fileName);
        File backupFile = getBackupFile(file, fileName);

        String content = loadFromPrefs(context, hasPermission, file, backupFile, fileName);
        if (content != null || !hasReadPermission) {
            return content;
        }
        // Each file lookup also writes the found value back to preferences and, with write
        // permission, to the other file.
        content = loadFromPrimaryFile(context, hasPermission, file, backupFile, fileName);
        if (content != null) {
            return content.replaceAll(tag, "");
        }
        content = loadFromBackupFile(context, hasPermission, file, backupFile, fileName);
        if (content != null) {
            return content.replaceAll(tag, "");
        }
        return null;
    }

    @Nullable
    private static File getPrimaryFile(Context context, String fileName) {
        File cacheFolder = context.getExternalCacheDir();
        if (cacheFolder == null) return null;
        // getExternalCacheDir is normally <root>/Android/data/<package>/cache, so two parents up
        // is the shared Android/data folder: /storage/emulated/0/Android/data/pkg/cache gives
        // /storage/emulated/0/Android/data/zx_did1.
        File folder = cacheFolder.getParentFile().getParentFile();
        return new File(folder, fileName);
    }

    private static File getBackupFile(File file, String fileName) {
        if (file == null) return null;
        // Three parents up from the primary file is the storage root:
        // /storage/emulated/0/Android/data/zx_did1 gives /storage/emulated/0/zhaoxi/zx_did1.
        File externalRoot = file.getParentFile().getParentFile().getParentFile();
        File zhaoxiFolder = new File(externalRoot, "zhaoxi");
        return new File(zhaoxiFolder, fileName);
    }

    private static String loadFromBackupFile(Context context, boolean hasPermission, File file, File backupFile, String fileName) {
        // File in the zhaoxi folder
        String backupContent = readFileContent(backupFile);
        Logger2.debug("zxk", "getContentInternal: file2: " + backupFile + ", content2: " + backupContent);
        if (isNotEmpty(backupContent)) {
            // readFileContent has already decrypted the text, so it is encrypted again before
            // being copied elsewhere.
            String encryptContent = CipherUtil.encryptSafe(backupContent);
            writePrefs(context, fileName, encryptContent);
            if (hasPermission) writeFileContent(file, encryptContent);
            return backupContent;
        }
        return null;
    }

    private static String loadFromPrimaryFile(Context context, boolean hasPermission, File file, File backupFile, String fileName) {
        // File under Android/data
        String content = readFileContent(file);
        Logger2.debug("zxk", "getContentInternal: file: " + file + ", content: " + content);
        if (isNotEmpty(content)) {
            String encryptContent = CipherUtil.encryptSafe(content);
            writePrefs(context, fileName, encryptContent);
            if (hasPermission) writeFileContent(backupFile, encryptContent);
            return content;
        }
        return null;
    }

    private static String loadFromPrefs(Context context, boolean hasPermission, File file, File backupFile, String fileName) {
        String content;
        // Prefs
        content = readPrefs(context, fileName);
        Logger2.debug("zxk", "getContentInternal: sp: " + content);
        if (isNotEmpty(content)) {
            // Both files are rewritten only with write permission; the preferences entry needs
            // none.
            String encryptContent = CipherUtil.encryptSafe(content);
            if (hasPermission) {
                writeFileContent(file, encryptContent);
                writeFileContent(backupFile, encryptContent);
            }
            return content;
        }
        return null;
    }

    private static String readPrefs(Context context, String fileName) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The entry is stored under fileName plus "_v2" in the preferences file named after the
        // package; a missing key gives null, which is handed to decryptSafe unchanged.
        String content = sharedPref.getString(getPrefsKey(fileName), null);
        //noinspection ConstantConditions
        return CipherUtil.decryptSafe(content);
    }

    private static void writePrefs(Context context, String fileName, String content) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(getPrefsKey(fileName), content);
        edit.apply();
    }

    private static String getPrefsKey(String key) {
        return key + "_v2";
    }

    private static boolean isNotEmpty(String content) {
        return content != null && content.length() > 0;
    }

    /**
     * Returns null when the file is null, absent or unreadable, or when the read text or its
     * decryption is null.
     */
    private static String readFileContent(File file) {
        if (file == null || !file.exists() || !file.canRead()) return null;
        String content = FileUtil.readText(file.getPath());
        if (content == null) return null;
        try {
            content = CipherUtil.decryptSafe(content);
            if (content == null) return null;
            // All hyphens are stripped from file contents, so a value saved with hyphens comes
            // back without them.
            content = content.replaceAll("-", "");
        } catch (Exception e) {
            // An exception from decryption is logged, not rethrown, and content is returned as it
            // stood at that point.
            Logger2.error("zxk", "getContentFromFile: ", e);
        }
        return content;
    }

    private static void writeFileContent(File file, String content) {
        if (file == null) return;
        File folder = file.getParentFile();
        // Missing parent folders are created first because the zhaoxi folder does not exist before
        // the first save; the result of mkdirs is ignored, and a failed open is caught below.
        if (folder != null && !folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        byte[] bytes = content.getBytes();
        try {
            fileOutputStream = new FileOutputStream(file);
            // The 256-byte check only logs; the content is still written in full.
            if (bytes.length >= 256) {
                Logger2.error("zxk", "getContentFromFile: file size too large!!!");
            }
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            Logger2.error("zxk", "saveContent2File: ", e);
        } catch (IOException e) {
            Logger2.error("zxk", "saveContent2File: ", e);
        } finally {
            IOUtil.closeQuietly(fileOutputStream);
        }
    }

}
