/*
 * Wraps a ZXSplashAdListener so splash callbacks can be fired whether or not a real listener is
 * attached. Each callback logs its name under the "ZxAdLogger" tag, then forwards to mListener
 * only when it is not null.
 */
package com.lanrera.android.ad.base.splash;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.stats.StatsConsts;
import com.lanrera.android.logger.Logger;

/**
 * 封装开屏监听以防止空指针
 */
@Keep
public class ZXSplashAdListenerWrapper extends AdListenerWrapper<ZXSplashAdListener> implements ZXSplashAdListener {

    public ZXSplashAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdSkip() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdSkip() called");
        // Only the skip callback reports a stats event (AD_SKIP), and it does so before the null
        // check, so a skip is still recorded when no listener is set.
        onEvent(StatsConsts.AD_SKIP);
        if (mListener == null) return;
        mListener.onAdSkip();
    }

    @Override
    public void onAdTimeOver() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdTimeOver() called");
        if (mListener == null) return;
        mListener.onAdTimeOver();
    }

    @Override
    public void onADDismissed() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onADDismissed() called");
        if (mListener == null) return;
        mListener.onADDismissed();
    }

    @Override
    public void onSelfAdClicked(String slotId) {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onSelfAdClicked() called");
        if (mListener == null) return;
        mListener.onSelfAdClicked(slotId);
    }
}
