/*
 * Receives the tap broadcast that NotificationHelper attaches to a notification, reports the tap
 * with the notification's title and target URI, then starts the wrapped real intent as a new task.
 */
package com.lanrera.zxbook.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("real_intent");
        String title = "";
        String uri = "";
        // If either read throws, the exception is logged and the report still goes out with
        // whatever was read before it, or with the empty defaults.
        try {
            title = intent.getStringExtra("title");
            uri = realIntent.getData().toString();
        } catch (Exception e) {
            Logger2.debug(TAG, "onReceive: exception " + e);
        }
        StatsUtils.reportPushThroughClick(title,uri);
        // NEW_TASK is set because the activity is started from the application context rather than
        // from an activity.
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.getContext().startActivity(realIntent);
    }

    private static final String TAG = "NotificationClickReceiver";
}
