/*
 * Holds the settings for a feed ad request on top of the shared base config: how many ads to ask
 * for, the ad-free tip text and button flag, and a load timeout. Each value is stored exactly as
 * set, with no range check.
 */
package com.lanrera.android.ad.base.feed;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

@Keep
public class FeedAdConfig extends BaseAdConfig {

    /**
     * Stays 0 until setAdCount is called, since no default is assigned.
     */
    private int mAdCount;
    private String mAdFreeTip;
    // 是否显示去广告按钮
    private boolean mShowAdFreeBtn;
    // 加载超时时间
    private int mTimeout;

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        mAdCount = adCount;
    }

    public String getAdFreeTip() {
        return mAdFreeTip;
    }

    public void setAdFreeTip(String adFreeTip) {
        mAdFreeTip = adFreeTip;
    }

    public boolean isShowAdFreeBtn() {
        return mShowAdFreeBtn;
    }

    public void setShowAdFreeBtn(boolean showAdFreeBtn) {
        mShowAdFreeBtn = showAdFreeBtn;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Final, so every subclass still reports FEED.
     */
    @Override
    public final AdType getType() {
        return AdType.FEED;
    }
}
