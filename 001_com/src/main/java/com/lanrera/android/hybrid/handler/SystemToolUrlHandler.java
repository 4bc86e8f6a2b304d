/*
 * Offers two utilities: clipboard writing and Base64-to-file saving. copyToClipboard writes text
 * through the system ClipboardManager. base64ToFile decodes a Base64 string on a background
 * AsyncTask and writes the bytes to a file that FileUtil creates for the given name. It then
 * reports the file's absolute path through the response callback. staysInsideBaseFolder checks the
 * name before anything is decoded, so a rejected name produces no file and no callback.
 */
package com.lanrera.android.hybrid.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.util.FileUtil;

import java.io.File;

public class SystemToolUrlHandler extends AbstractHandler {

    @HandlerMethod
    public void copyToClipboard(@ParamName(value = "content") String content) {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // setText replaces the current clip with the given plain text.
        clipboard.setText(content);
    }

    @HandlerMethod
    public void base64ToFile(
            @ParamName(value = "base64Str") final String base64Str,
            @ParamName(value = "flag") final int flag,
            @ParamName(value = "fileName") final String fileName,
            @ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        // Decoding and writing run off the calling thread, so callback.respond is also called from
        // the background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!staysInsideBaseFolder(fileName)) {
                    return null;
                }
                // flag is passed as the Base64.decode flags, for example Base64.DEFAULT (0) or
                // Base64.URL_SAFE.
                byte[] bytes = Base64.decode(base64Str, flag);

                File file = FileUtil.createRuntimeFile(activity, fileName);
                String filePath = file.getAbsolutePath();

                FileUtil.writeBytes(filePath, bytes);
                callback.respond(filePath);

                return null;
            }
        }.execute();
    }

    /**
     * Walks the path segments with a depth counter. A name fails only if it is absolute or if a
     * ".." climbs above the starting folder, and a null name passes. For "a/../b" the depth goes
     * 1, 0, 1 and the name passes. For "a/../../b" the second ".." drives the depth to -1 and the
     * name fails.
     */
    private static boolean staysInsideBaseFolder(String name) {
        if (name == null) {
            return true;
        }
        if (new File(name).isAbsolute()) {
            return false;
        }
        int depth = 0;
        for (String part : name.split("/")) {
            // Empty segments, which come from repeated or trailing slashes, and "." segments leave
            // the depth unchanged.
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else {
                depth++;
            }
        }
        return true;
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SystemToolUrlHandler";
    }
}
