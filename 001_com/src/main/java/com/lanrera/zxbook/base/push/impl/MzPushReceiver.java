/*
 * Receives the push SDK's callbacks for the MZ platform. Most callbacks only log. The registration
 * status passes the push id to PushRegistry. The three-argument onMessage turns the payload into a
 * PushMessage and dispatches it. Notification arrival and click are reported to statistics before
 * the SDK's own handling runs through super.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.PushPlatform;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class MzPushReceiver extends MzPushMessageReceiver {
    private String TAG = "MzPushReceiver";

    @Override
    public void onRegister(Context context, String pushId) {
        Logger2.debug(TAG, "onRegister===" + pushId);
    }

    @Override
    public void onUnRegister(Context context, boolean result) {
        Logger2.debug(TAG, "onUnRegister===" + result);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

        Logger2.debug(TAG, "onPushStatus===" + pushSwitchStatus.toString());

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger2.debug(TAG, "onRegisterStatus===" + registerStatus.toString());
        // The id is kept only if MZ is the platform currently set in PushRegistry; otherwise
        // savePushId discards it.
        PushRegistry.getInstance().savePushId(registerStatus.getPushId(), PushPlatform.MZ);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger2.debug(TAG, "onUnRegisterStatus===" + unRegisterStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger2.debug(TAG, "onSubTagsStatus===" + subTagsStatus.toString());
    }

    @Override
    public void onMessage(Context context, String s) {
        Logger2.verbose(TAG, "onMessage===" + s);
    }

    @Override
    public void onMessage(Context context, String s, String s1) {
        Logger2.debug(TAG, "onMessage() called with: s = [" + s + "], s1 = [" + s1 + "]");
        // s is parsed as PushMessage JSON and s1 is only logged. A null result is logged and
        // dropped by handleMessage.
        PushMessage pushMessage = JsonUtil.fromJson(s, PushMessage.class);
        PushRegistry.getInstance().handleMessage(pushMessage);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger2.debug(TAG, "onSubAliasStatus===" + subAliasStatus.toString());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Logger2.debug(TAG, "onUpdateNotificationBuilder() called with: pushNotificationBuilder = [" + pushNotificationBuilder + "]");
        super.onUpdateNotificationBuilder(pushNotificationBuilder);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Reports the title with an empty string where NotificationClickReceiver passes the URI,
        // then defers to super.
        StatsUtils.reportPushClick(mzPushMessage.getTitle(), "");
        Logger2.debug(TAG, "onNotificationClicked() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationClicked(context, mzPushMessage);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // Arrival is reported the same way, with the title and an empty string, before deferring
        // to super.
        StatsUtils.reportPushReceive(mzPushMessage.getTitle(), "");
        Logger2.debug(TAG, "onNotificationArrived() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationArrived(context, mzPushMessage);
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        // Only logs, then leaves handling to super.
        Logger2.debug(TAG, "onNotificationDeleted() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationDeleted(context, mzPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        Logger2.debug(TAG, "onNotifyMessageArrived() called with: s = [" + s + "]");
        super.onNotifyMessageArrived(context, s);
    }
}
