/*
 * Receives callbacks from the com.igexin push SDK, where GtPushHandler registers this class as the
 * intent service. Transmitted payloads are acknowledged to the SDK, parsed from JSON into a
 * PushMessage and handed to PushRegistry, which dispatches them to callbacks such as
 * ChapterPushProvider. New client ids are saved to PushRegistry under the GT platform.
 * Notification arrival and click events are reported to stats, and the other callbacks only log.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.PushPlatform;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class GtPushIntentService extends GTIntentService {

    private static final String TAG = "GTIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger2.error(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String clientId = msg.getClientId();

        Logger2.debug(TAG, "onReceiveMessageData: appId = " + appid
                + ", taskId = " + taskId
                + ", messageId = " + messageId
                + ", pkgName = " + pkgName
                + ", clientId = " + clientId);

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        // The payload is processed whether or not the acknowledgement succeeds.
        Logger2.debug(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        // A null payload is only logged, with nothing to parse or dispatch.
        if (payload == null) {
            Logger2.error(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset before JSON parsing, and the
            // parsed message goes straight to PushRegistry.handleMessage.
            String data = new String(payload);
            Logger2.debug(TAG, "receiver payload = " + data);
            PushMessage pushMessage = JsonUtil.fromJson(data, PushMessage.class);
            PushRegistry.getInstance().handleMessage(pushMessage);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger2.debug(TAG, "onReceiveClientId -> clientId = " + clientid);
        // The id is stored under PushPlatform.GT, the same platform GtPushHandler reports.
        PushRegistry.getInstance().savePushId(clientid, PushPlatform.GT);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger2.debug(TAG, "onReceiveOnlineState -> online");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger2.debug(TAG, "onReceiveCommandResult -> " + cmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger2.debug(TAG, "onNotificationMessageArrived -> " + msg.toString());
        // Only the title is reported, with an empty string as the second argument; clicks below
        // are reported the same way.
        StatsUtils.reportPushReceive(msg.getTitle(), "");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger2.debug(TAG, "onNotificationMessageClicked -> " + msg.toString());
        StatsUtils.reportPushClick(msg.getTitle(), "");
    }

}
