/*
 * Wraps one APK file and reads its package info once, in the constructor, through the client
 * context's PackageManager. Later queries for installed state, package name, label and icon use
 * that cached info. When the info is missing they fall back to the file name or the default
 * activity icon. EMPTY is a sentinel with no file, which pick returns when nothing qualifies.
 */
package com.talmetec.sdk.view.strategy.nfi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.log.Logger;

import java.io.File;
import java.util.List;

/**
 * A downloaded APK file and what its package says about itself.
 */
public class ApkFileLoader {
    /**
     * With no file, EMPTY is never valid, its id is "" and its last-modified time is 0.
     */
    public static final ApkFileLoader EMPTY = new ApkFileLoader(null);

    private final File apkFile;
    private PackageInfo packageInfo;

    public ApkFileLoader(File apkFile) {
        this.apkFile = apkFile;
        if (apkFile != null && apkFile.exists()) {
            PackageManager pm = AdClientContext.getClientContext().getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse, for example one still
            // downloading; hasPackageInfo is then false.
            packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                // Pointing sourceDir and publicSourceDir at the archive lets loadLabel and
                // loadIcon read resources from an APK that is not installed.
                packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
            }
        }
    }

    /** The most recently downloaded one, or EMPTY. */
    public static ApkFileLoader pick(List<ApkFileLoader> list) {
        ApkFileLoader result = EMPTY;
        for (ApkFileLoader loader : list) {
            // Invalid entries are skipped. Example: valid files modified at 1000 and 3000 — the
            // first replaces EMPTY, then 3000 > 1000 replaces it. A tie keeps the earlier entry,
            // and an empty list returns EMPTY.
            if (loader.isValid() && (result.isEmpty() || loader.getLastModified() > result.getLastModified())) {
                result = loader;
            }
        }
        return result;
    }

    public static void printList(String title, List<ApkFileLoader> list) {
        Logger.i("ApkFileLoader", title + " " + list);
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean hasApkFile() {
        return apkFile != null && apkFile.exists();
    }

    public boolean hasPackageInfo() {
        return packageInfo != null;
    }

    public boolean isValid() {
        return !isEmpty() && hasApkFile() && hasPackageInfo();
    }

    public boolean isInstalled() {
        if (!hasPackageInfo()) {
            return false;
        }
        try {
            // Installed means the archive's package name is known to PackageManager; versions are
            // not compared.
            AdClientContext.getClientContext().getPackageManager().getPackageInfo(packageInfo.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageName() throws PackageManager.NameNotFoundException {
        if (!hasPackageInfo()) {
            // EMPTY also lands here, with the message "null".
            throw new PackageManager.NameNotFoundException(String.valueOf(apkFile));
        }
        return packageInfo.packageName;
    }

    public String getAppName() {
        if (!hasPackageInfo()) {
            // Without package info the label falls back to the file name, and to "" when there is
            // no file.
            return apkFile == null ? "" : apkFile.getName();
        }
        ApplicationInfo info = packageInfo.applicationInfo;
        return String.valueOf(info.loadLabel(AdClientContext.getClientContext().getPackageManager()));
    }

    public Bitmap getIcon() {
        Context context = AdClientContext.getClientContext();
        Drawable icon = hasPackageInfo() ? packageInfo.applicationInfo.loadIcon(context.getPackageManager())
                : context.getPackageManager().getDefaultActivityIcon();
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Any other drawable is drawn into a new bitmap. Math.max(1, …) is needed because
        // intrinsic sizes can be -1, and createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    public File getApkFile() {
        return apkFile;
    }

    /** The file name: what the download is known by. */
    public String getId() {
        return apkFile == null ? "" : apkFile.getName();
    }

    public long getLastModified() {
        // File.lastModified gives 0 for a file that does not exist, so a deleted APK sorts oldest
        // in pick.
        return apkFile == null ? 0 : apkFile.lastModified();
    }

    @Override
    public String toString() {
        return "ApkFileLoader{" + apkFile + "}";
    }
}
