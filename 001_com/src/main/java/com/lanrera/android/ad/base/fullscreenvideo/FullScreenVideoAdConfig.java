/*
 * Config for full-screen video ads; it adds no settings and reports FULLSCREEN_VIDEO as its type.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

@Keep
public class FullScreenVideoAdConfig extends BaseAdConfig {

    @Override
    public AdType getType() {
        return AdType.FULLSCREEN_VIDEO;
    }
}
