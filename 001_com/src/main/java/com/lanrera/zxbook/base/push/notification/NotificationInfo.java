/*
 * Carries the fields of one notification for NotificationHelper.show, with setters that return
 * this so calls chain, and builds one from a link push message. Defaults are auto-cancel on,
 * vibrate off, no ticker and the default small icon.
 */
package com.lanrera.zxbook.base.push.notification;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 代表一条系统通知，负责展示在通知栏的消息的细节
 */

public class NotificationInfo {
    public Intent intent;
    public String title;
    public String content;
    public NotificationProgress progress;
    public String channelId;
    public String channelName;
    /**
     * Used as both the notification id and the PendingIntent request code, each after a cast to
     * int.
     */
    public long id;
    /**
     * -1 means use the icon set through NotificationHelper.setDefaultSmallIcon.
     */
    public int smallIcon = -1;
    public boolean autoCancel = true;
    public int priority = NotificationCompat.PRIORITY_HIGH;
    public boolean vibrate = false;
    public CharSequence ticker = null;

    public NotificationInfo() {
    }

    /**
     * Sets only these fields; the rest keep their defaults.
     */
    public NotificationInfo(Intent intent, String title, String content, String channelId, String channelName, long id) {
        this.intent = intent;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        this.channelName = channelName;
        this.id = id;
    }

    public NotificationInfo setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public NotificationInfo setProgress(NotificationProgress progress) {
        this.progress = progress;
        return this;
    }

    public NotificationInfo setId(long id) {
        this.id = id;
        return this;
    }

    public NotificationInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationInfo setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public NotificationInfo setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationInfo setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Returns null when checkMessage fails, meaning title, content or uri is empty, so callers
     * must check the result. Otherwise a tap opens the uri through an ACTION_VIEW intent, the
     * channel id and name come from string resources, and the message id becomes the notification
     * id.
     */
    public static NotificationInfo fromUriMessage(PushMessage.UriMessage message) {
        if (!message.checkMessage()) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(message.uri));
        return new NotificationInfo(intent, message.title, message.content,
                ResourceUtil.getString(R.string.channel_scheme_uri_id),
                ResourceUtil.getString(R.string.channel_scheme_uri_name),
                message.id);
    }
}
