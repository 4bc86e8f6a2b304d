/*
 * Handles the "action_open" broadcast from an install reminder. It cancels the notification under
 * the intent's "id" extra and rebuilds an ApkFileLoader from the "apkResultPath" extra. It then
 * has NfiManager launch the app when its package is installed, or start the installer otherwise.
 */
package com.talmetec.sdk.view.strategy.nfi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * A tap on an install reminder: opens the app when it is installed, else starts its installer.
 */
public class NFIClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a missing path, is ignored and the notification stays up.
        if (!"action_open".equals(intent.getAction()) || intent.getStringExtra("apkResultPath") == null) {
            return;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("id", 0));
        ApkFileLoader loader = new ApkFileLoader(new File(intent.getStringExtra("apkResultPath")));
        // isInstalled is also false for an archive that cannot be parsed, so such a file goes to
        // installApk as well.
        if (loader.isInstalled()) {
            NfiManager.launchApp(context, loader);
        } else {
            NfiManager.installApk(context, loader);
        }
    }
}
