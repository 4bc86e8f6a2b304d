package com.lanrera.android.ad.base.video;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

/**
 * @describe :激励视频广告加载
 */
@Keep
public interface RewardVideoAdLoader extends IAdLoader<RewardVideoAdConfig> {
}
