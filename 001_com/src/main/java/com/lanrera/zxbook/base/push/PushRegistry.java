/*
 * Keeps the single process-wide push state: the chosen platform, the providers to register, the
 * message callback, and the push id in the push_info preferences. setPlatform must run first
 * because it supplies the context and preferences the other methods use. Providers are then added,
 * and setCallback registers them. Receivers later hand back the registration id through savePushId
 * and incoming payloads through handleMessage, which parses each one and calls the callback method
 * for its type.
 */
package com.lanrera.zxbook.base.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送注册中心，负责注册各种推送通道以接收消息
 */
public class PushRegistry {
    private static final PushRegistry INSTANCE = new PushRegistry();

    private Context context;
    private SharedPreferences prefs;
    private PushPlatform platform;
    private List<PushProvider> providers = new ArrayList<>();
    private PushCallback callback;

    private PushRegistry() {
    }

    public static PushRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Reconciles the stored push_type with the new platform. A stored id is dropped whenever the
     * platform changes or is null. For example, stored "mz" with VIVO becomes push_type "vivo"
     * with no push_id, while the same tag leaves both untouched.
     */
    public void setPlatform(Context context, PushPlatform platform) {
        this.context = context;
        prefs = this.context.getSharedPreferences("push_info", Context.MODE_PRIVATE);
        this.platform = platform;
        String type = prefs.getString("push_type", null);
        if (this.platform == null) {
            prefs.edit().remove("push_type").remove("push_id").apply();
        } else if (!TextUtils.equals(type, this.platform.getTag())) {
            prefs.edit().putString("push_type", this.platform.getTag()).remove("push_id").apply();
        }
    }

    public void addProvider(PushProvider provider) {
        providers.add(provider);
    }

    /**
     * The callback is stored before any provider registers, and registration happens only here.
     * Providers added after this call are not registered by it, and a provider added twice
     * registers twice.
     */
    public void setCallback(PushCallback callback) {
        this.callback = callback;
        for (PushProvider provider : providers) {
            // 注册推送id
            provider.register(context);
        }
    }


    public String getPushId() {
        return prefs.getString("push_id", null);
    }

    /**
     * 设置推送id
     */
    public void savePushId(String pushId, PushPlatform provider) {
        // This is an enum identity check: an id reported by another platform, such as MZ while
        // VIVO is set, is ignored.
        if (provider == platform) {
            prefs.edit().putString("push_id", pushId).apply();
        }
    }

    /**
     * Reads the in-memory platform, not the stored push_type.
     */
    public String getPushType() {
        if (platform == null) {
            return null;
        }
        return platform.getTag();
    }

    public void handleMessage(PushMessage pushMessage) {
        if (pushMessage == null) {
            Logger2.error(TAG, "handleMessage() called with null message!!!");
            return;
        }
        Logger2.debug(TAG, "handleMessage() called with: pushMessage = [" + pushMessage + "]");
        try {
            switch (pushMessage.type) {
                case PushMessage.PUSH_CHAPTER_UPDATE:
                    // A generic list needs the full Type from getUpdateType; the other cases parse
                    // into plain classes.
                    List<PushChapterUpdateBean> updateBeans = JsonUtil.fromJsonType(pushMessage.getValue(), PushMessage.getUpdateType());
                    callback.onChapterUpdate(updateBeans);
                    break;
                case PushMessage.PUSH_SCHEME_URI:
                    PushMessage.UriMessage uriMessage = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    callback.onSchemeUri(uriMessage);
                    break;
                case PushMessage.PUSH_WEB_LOG:
                    PushMessage.UriMessage webLog = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    callback.onWebLog(webLog);
                    break;
                case PushMessage.PUSH_FEEDBACK_MESSAGE:
                    FeedbackDetail.Msg msg = JsonUtil.fromJson(pushMessage.getValue(), FeedbackDetail.Msg.class);
                    callback.onFeedbackMessage(msg);
                    break;
                case PushMessage.PUSH_FEEDBACK_STATE_UPDATE:
                    FeedbackListBean feedbackBrief = JsonUtil.fromJson(pushMessage.getValue(), FeedbackListBean.class);
                    callback.onFeedbackStateUpdate(feedbackBrief);
                    break;
                case PushMessage.PUSH_DUMP_MEMORY:
                    MemoryDumpBean dumpBean = JsonUtil.fromJson(pushMessage.getValue(), MemoryDumpBean.class);
                    callback.onMemoryDump(dumpBean);
                    break;
                case PushMessage.PUSH_FEEDBACK_WITHDRAW:
                    FeedbackWithdrawBean withdrawBean = JsonUtil.fromJson(pushMessage.getValue(), FeedbackWithdrawBean.class);
                    callback.onFeedbackWithdraw(withdrawBean);
                    break;
                // Unknown type values are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any parse or callback exception, including when no callback has been set, is caught
            // here and logged by its message only, so it never propagates to the receiver that
            // delivered the message.
            Logger2.logError(e.getMessage());
        }
    }

    private static final String TAG = "PushManager";
}
