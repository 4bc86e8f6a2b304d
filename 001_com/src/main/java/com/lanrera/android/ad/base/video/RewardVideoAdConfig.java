/*
 * Configuration for rewarded video ads, whose ad type is fixed as VIDEO and cannot be overridden
 * by subclasses.
 */
package com.lanrera.android.ad.base.video;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

/**
 * @describe :激励视频广告配置
 */
@Keep
public class RewardVideoAdConfig extends BaseAdConfig {

    @Override
    public final AdType getType() {
        return AdType.VIDEO;
    }
}
