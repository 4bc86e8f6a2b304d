/*
 * Contract for one ad platform in the ad layer. A platform is initialised with a context and a
 * debug flag, receives the delivered configuration, and reports a unique AdCode and the ad types
 * it supports. It hands out one loader per ad format. Default slot ids come from
 * getDefaultSlotIdList for a given slot, with a flag that tells whether the request is for
 * caching. The init methods are paired by name with the loader getters; when each runs and what it
 * sets up is left to the implementation.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.floatad.FloatAdLoader;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdType;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.List;

@Keep
public interface AdProvider {
    /**
     * 初始化广告平台
     *
     * @param context 上下文
     */
    void init(Context context, boolean debug);

    /**
     * 配置下发信息
     *
     * @param adConfig 配置信息
     */
    void setConfig(AdConfig adConfig);

    /**
     * 获取默认的id信息
     *
     * @param slot      slot
     * @return 广告位id列表
     */
    List<String> getDefaultSlotIdList(ZxAdSlot slot, boolean isCaching);

    /**
     * 返回支持的广告类型
     *
     * @return 支持的广告类型列表
     */
    @NonNull
    List<AdType> supportTypes();

    /**
     * 广告平台的唯一编号
     *
     * @return 广告平台的唯一编号
     */
    @NonNull
    AdCode getAdCode();

    /**
     * 获取开屏广告加载器
     *
     * @return 开屏广告加载器
     */
    SplashAdLoader getSplashAdLoader();

    /**
     * 获取feed广告加载器
     *
     * @return feed广告加载器
     */
    FeedAdLoader getFeedAdLoader();

    /**
     * 获取激励视频广告加载器
     *
     * @return 激励视频广告加载器
     */
    RewardVideoAdLoader getRewardVideoAdLoader();

    /**
     * 获取Banner加载器
     *
     * @return Banner广告加载器
     */
    BannerAdLoader getBannerAdLoader();

    /**
     * 获取插屏广告加载器
     *
     * @return 插屏广告加载器
     **/
    InteractionAdLoader getInteractionAdLoader();

    /**
     * 获取全屏视频广告加载器
     *
     * @return FullScreenVideoAdLoader全屏视频广告加载器
     **/
    FullScreenVideoAdLoader getFullScreenVideoAdLoader();

    /**
     * 获取悬窗广告加载器
     *
     * @return 悬窗广告加载器
     **/
    FloatAdLoader getFloatAdLoader();

    void initFloatAdLoader();

    void initSplashAdLoader();

    void initFeedAdLoader();

    void initRewardVideoAdLoader();

    void initBannerAdLoader();

    void initInteractionAdLoader();

    void initFullScreenVideoAdLoader();
}
