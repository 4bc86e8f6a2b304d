/*
 * Handles /memory_dump by calling MemoryUtil.dumpHprof with the context; any app-host uri with
 * this path triggers it.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.utils.MemoryUtil;

public class MemoryDumpUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        MemoryUtil.dumpHprof(context);
    }

    @Override
    public String getPath() {
        return "/memory_dump";
    }
}
