/*
 * Shows a splash ad for a task given by key and type, records a page exposure stat, and marks
 * exposedState when the ad is exposed. onDestroy posts type, key and exposedState to
 * HybridEventBus, so the listener learns the outcome however the activity ends.
 */
package com.lanrera.zxbook.ad.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.ad.splash.BaseAdSplashActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.HybridEventBus;

public class AdSplashActivity extends BaseAdSplashActivity {
    private int type;
    private String key;
    //2: 广告未展示, 1: 广告已展示
    private int exposedState = 2;

    /**
     * No position code is passed, so the base class goes on only if the rules come back non-null
     * from their JSON round trip.
     */
    public static void start(Context context, String key, int type, AdTaskInfo taskInfo, AdRuleConfig adRuleConfig) {
        Intent intent = new Intent(context, AdSplashActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("task", taskInfo);
        putSplashExtras(intent, adRuleConfig, null, "ad_splash");
        context.startActivity(intent);
    }


    @Override
    protected boolean parseIntent(Intent intent) {
        key = intent.getStringExtra("key");
        // Type defaults to 1. An empty or missing key returns false, which finishes the activity,
        // and the exposure stat is sent only after the key check passes.
        type = intent.getIntExtra("type", 1);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        StatsUtils.exposeWithProp("page_ad_splash", "type", String.valueOf(type));
        return true;
    }

    @Override
    protected void onExposed() {
        exposedState = 1;
    }

    @Override
    protected EventBean createEventBean(String pageName) {
        return new EventBean.Builder()
                .pageName(pageName)
                .build();
    }

    /**
     * This also runs after the early finishes in initData, so the event is posted with
     * exposedState 2. If the activity finished before parseIntent ran, type and key are still 0
     * and null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HybridEventBus.getInstance().onEvent(type, key, exposedState);
    }
}
