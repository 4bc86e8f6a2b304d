package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.net.Uri;

/** Opens the screen for one path of a lanrera:// link. */
public interface UriHandler {
    void handle(Context context, Uri uri);

    String getPath();
}
