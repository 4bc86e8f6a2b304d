/*
 * Package-private helpers for the download code: thread factories delegated to ThreadUtil, file
 * names derived from URLs, quiet closing and checked deletion.
 */
package com.lanrera.android.download;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.util.Md5Util;
import com.lanrera.android.util.ThreadUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadFactory;

class DownloadUtils {

    static ThreadFactory newThreadFactory(String name, boolean daemon) {
        return ThreadUtil.newThreadFactory(name, daemon);
    }

    /** The last path segment of url (e.g. "a.apk"), or the url's MD5 when it has none. */
    static String toFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? Md5Util.md5Text(url) : name;
    }

    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    static void deleteFile(File file) throws IOException {
        // A file that does not exist counts as deleted; only an existing file that cannot be
        // removed throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
