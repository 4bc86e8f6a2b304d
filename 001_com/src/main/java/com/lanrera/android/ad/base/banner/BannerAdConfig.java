/*
 * Settings for a banner request: how many ads to fetch, an interval, and the container to show
 * them in. Unset fields read 0 or null. getType is final and always returns BANNER, so subclasses
 * cannot report another type.
 */
package com.lanrera.android.ad.base.banner;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

@Keep
public class BannerAdConfig extends BaseAdConfig {
    private int mAdCount;
    private int interval;
    private ViewGroup mAdContainer;



    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        this.mAdCount = adCount;
    }

    public int getInterval() {
        return interval;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public ViewGroup getAdContainer() {
        return mAdContainer;
    }
    public void setAdContainer(ViewGroup adContainer) {
        this.mAdContainer = adContainer;
    }

    @Override
    public final AdType getType() {
        return AdType.BANNER;
    }
}
