/*
 * Static file helpers over java.io, with stream copying and closing handed to IOUtil and failures
 * logged through Logger2. The reads and writes catch IOException and return null or false instead
 * of throwing. writeBytes first creates missing parent folders through createFile. The two uri
 * helpers find a local path in the file uri itself, in the MediaStore DATA column, or by mapping a
 * FileProvider path onto the app's own folders.
 */
package com.lanrera.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrera.android.log.Logger2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Unlike readText, this throws when the file can't be opened, and the caller must close the
     * stream.
     */
    public static InputStream openInputStream(String path) throws IOException {
        return new BufferedInputStream(new FileInputStream(path));
    }

    /** The file's text in UTF-8, or null when it can't be read. */
    public static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to the end before decoding, so a multi-byte character split across read chunks
            // still decodes whole.
            IOUtil.copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger2.warn(TAG, "readText: " + path, e);
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    public static String readFileContent(String path) {
        return readText(path);
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        FileOutputStream out = null;
        try {
            File file = createFile(path);
            // FileOutputStream truncates an existing file, so the bytes replace its content rather
            // than being appended.
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Logger2.warn(TAG, "writeBytes: " + path, e);
            return false;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /** The file at path, with its parent folders made. */
    public static File createFile(String path) {
        File file = new File(path);
        // The result of making the folders is ignored. A failure then shows up when the file is
        // opened. A bare name with no parent skips this step.
        ensureDirectory(file.getParent());
        return file;
    }

    /** A file under the app's own files folder. */
    public static File createRuntimeFile(Context context, String name) {
        return createFile(new File(context.getFilesDir(), name).getPath());
    }

    public static boolean ensureDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // True if the folder already exists or was made. A plain file at that path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void deleteRecursively(File file) {
        IOUtil.deleteQuietly(file);
    }

    /** The local path of a file: or a content: uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // A provider without a DATA column may throw here; that is logged and yields null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Logger2.warn(TAG, "getPathFromUri: " + uri, e);
            } finally {
                IOUtil.closeCursor(cursor);
            }
        }
        return null;
    }

    /** For this app's FileProvider uris (content://<pkg>.fileprovider/<root>/<path>): the file under the app's folders. */
    public static String getPathFromFileProvider(Context context, Uri uri) {
        if (uri == null || !(context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            return null;
        }
        String path = uri.getPath();
        // The search starts at index 1 to skip the leading slash, so the first segment, the root
        // name, is cut off. For example, "/files/a/b.apk" gives slash 6 and rest "/a/b.apk".
        int slash = path == null ? -1 : path.indexOf('/', 1);
        if (slash < 0) {
            return null;
        }
        String rest = path.substring(slash);
        // The root name isn't matched to a folder. The first of external files, internal files and
        // cache that holds the file wins.
        for (File base : new File[]{context.getExternalFilesDir(null), context.getFilesDir(), context.getCacheDir()}) {
            if (base != null && new File(base, rest).exists()) {
                return new File(base, rest).getPath();
            }
        }
        return null;
    }
}
