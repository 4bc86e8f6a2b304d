/*
 * Static stream and file helpers. closeQuietly drops exceptions from close, copyStream moves bytes
 * in 8 KB chunks and then flushes, and deleteQuietly removes a folder's contents depth first
 * before the folder, ignoring failures on each file.
 */
package com.lanrera.android.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Exceptions from close are dropped, so a call in a finally block can't replace
                // the error already being thrown.
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            // Unlike closeQuietly, this lets an exception from close propagate.
            cursor.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // A read of 0 bytes writes nothing; only -1 ends the loop.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static void copy(File src, File dst) throws IOException {
        // Opened before the try, so if src can't be read, the exception leaves before dst is
        // created or truncated.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copyStream(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies src over dst, then removes src. */
    public static void replaceFile(File src, File dst) throws IOException {
        copy(src, dst);
        // Reached only after a successful copy. A failed delete is silent and leaves both files in
        // place.
        deleteQuietly(src);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static void deleteQuietly(File file) {
        // Children go first because File.delete fails on a non-empty folder.
        if (file != null && file.isDirectory()) {
            deleteChildren(file);
        }
        deleteFile(file);
    }

    public static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteQuietly(f);
            }
        }
    }
}
