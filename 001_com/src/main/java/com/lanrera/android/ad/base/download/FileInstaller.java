/*
 * Turns an APK path into a content URI under the authority packageName + ".fileprovider" and opens
 * it with ACTION_VIEW and the package-archive MIME type. Any exception, such as a path outside the
 * provider's configured roots, is logged and swallowed.
 */
package com.lanrera.android.ad.base.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lanrera.android.log.Logger2;

import java.io.File;

/** Hands a downloaded APK to the system installer through the app's FileProvider. */
public class FileInstaller {
    public static void install(Context context, String apkPath) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets it
            // open the URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error("FileInstaller", "install: " + apkPath, e);
        }
    }
}
