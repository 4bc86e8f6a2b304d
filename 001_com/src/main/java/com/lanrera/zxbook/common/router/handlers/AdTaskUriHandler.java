/*
 * Handles /ad_task by reading the key, a numeric type and two JSON query parameters, which are
 * decoded into AdTaskInfo and AdRuleConfig, and then opening the ad task screen. The type is
 * parsed with 1 as its default. The same key, type, task and config go to whichever screen is
 * chosen.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.ad.task.AdTaskActivity;
import com.lanrera.zxbook.ad.task.AdTaskFragment;
import com.lanrera.zxbook.ad.task.AdTaskInfo;
import com.lanrera.zxbook.common.router.UriHandler;

public class AdTaskUriHandler implements UriHandler {
    private static final String TAG = "AdTaskUriHandler";

    @Override
    public void handle(Context context, Uri uri) {
        String key = uri.getQueryParameter("key");
        int type = StringUtil.parseInt(uri.getQueryParameter("type"), 1);
        AdTaskInfo task = JsonUtil.fromJson(uri.getQueryParameter("task"), AdTaskInfo.class);
        AdRuleConfig config = JsonUtil.fromJson(uri.getQueryParameter("rules"), AdRuleConfig.class);
        Logger2.debug(TAG, "AdTaskUriHandler uri : " + uri);
        // Only type 3 opens AdTaskFragment; for example type=2, or a uri with no type, opens
        // AdTaskActivity.
        if (type != 3) {
            AdTaskActivity.start(context, key, type, task, config);
        } else {
            AdTaskFragment.start(context, key, type, task, config);
        }
    }

    @Override
    public String getPath() {
        return "/ad_task";
    }
}
