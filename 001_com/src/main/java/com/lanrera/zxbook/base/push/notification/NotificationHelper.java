/*
 * Builds and posts system notifications from a NotificationInfo, and cancels them by id. show
 * creates the channel on Android O and later, then fills in text, icon, tap action, sound and
 * progress, and posts under the info's id. Posting again with the same id replaces the earlier
 * notification. A tap goes through NotificationClickReceiver so it is reported before the real
 * intent opens.
 */
package com.lanrera.zxbook.base.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.base.push.NotificationClickReceiver;

/**
 * 通知辅助类
 */

public class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /**
     * Fallback for infos whose smallIcon is -1; it is 0 until setDefaultSmallIcon is called.
     */
    private int smallIconRes;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void setDefaultSmallIcon(@DrawableRes int iconRes) {
        smallIconRes = iconRes;
    }


    /**
     * 展示自定义通知
     *
     * @param notificationInfo 通知信息
     */
    public void show(NotificationInfo notificationInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppHelper.getContext());

        NotificationManager notificationManager = (NotificationManager) AppHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger2.logDebug("notificationManager is null");
            return;
        }

        // From O on, a notification must name a channel, so one is created from the info's channel
        // id and name on each call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationInfo.channelId, notificationInfo.channelName, NotificationManager.IMPORTANCE_DEFAULT);
            builder.setChannelId(notificationInfo.channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder
                .setContentTitle(notificationInfo.title)
                .setContentText(notificationInfo.content)
                .setSmallIcon(notificationInfo.smallIcon)
                .setWhen(System.currentTimeMillis())
                .setTicker(notificationInfo.ticker)
                .setAutoCancel(notificationInfo.autoCancel);
        // The -1 passed to setSmallIcon above is replaced here by the default icon.
        if (notificationInfo.smallIcon == -1) {
            builder.setSmallIcon(smallIconRes);
        }

        // The request code is the id cast to int, and FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing PendingIntent with that code. Each int id keeps its own tap target. For
        // example, id 4294967297 casts to 1 and shares code 1.
        if (notificationInfo.intent != null) {
            Intent extraIntent = new Intent(AppHelper.getContext(), NotificationClickReceiver.class);
            extraIntent.putExtra("real_intent", notificationInfo.intent);
            extraIntent.putExtra("title", notificationInfo.title);
            builder.setContentIntent(PendingIntent.getBroadcast(AppHelper.getContext(), (int) notificationInfo.id, extraIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // With vibrate set, a {0} pattern, no sound and alert-once are applied, so reposting the
        // same id stays silent; otherwise the default sound plays.
        if (notificationInfo.vibrate) {
            builder.setVibrate(new long[]{0}).setSound(null).setOnlyAlertOnce(true);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        if (notificationInfo.progress != null) {
            builder.setProgress(notificationInfo.progress.max, notificationInfo.progress.progress, notificationInfo.progress.indeterminate);
        }
        notificationManager.notify((int) notificationInfo.id, builder.build());
    }

    /**
     * 取消通知消息
     *
     * @param id 通知id
     */
    public void cancel(int id) {
        // Callers must pass the same int that show cast from the long id.
        NotificationManager notificationManager = (NotificationManager) AppHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger2.logDebug("notificationManager is null");
            return;
        }
        notificationManager.cancel(id);
    }

}
