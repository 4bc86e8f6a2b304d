/*
 * Ad provider for the ZX ad code, which needs no SDK startup: init only checks that an init config
 * has been set. The init methods create the splash, feed and banner loaders. The rewarded video
 * and interaction methods are empty, so those base class fields are not set by this provider.
 */
package com.lanrera.android.ad.zx;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.zx.banner.ZXBannerAdLoader;
import com.lanrera.android.ad.zx.feed.ZXFeedAdLoader;
import com.lanrera.android.ad.zx.splash.ZXSplashAdLoader;

@Keep
public class ZXAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean isDebug) {
        // The check is the whole of init here, so calling it early still throws the same
        // RuntimeException as the other providers do.
        if (mInitConfig == null) {
            throw new RuntimeException("set config first");
        }
    }

    @Override
    @NonNull
    public AdCode getAdCode() {
        return AdCode.ZX;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new ZXSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new ZXFeedAdLoader();
    }

    /**
     * No rewarded video loader is created for this ad code.
     */
    @Override
    public void initRewardVideoAdLoader() {

    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new ZXBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {

    }

}
