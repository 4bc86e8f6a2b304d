/*
 * Config for interaction ads that carries an expected width and height on top of the base
 * settings; getType is final and always returns INTERACTION. Both sizes default to 0 and are
 * stored as given, with no range check.
 */
package com.lanrera.android.ad.base.interaction;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

@Keep
public class InteractionAdConfig extends BaseAdConfig {

    private int mExpectWidth;
    private int mExpectHeight;

    public int getExpectWidth() {
        return mExpectWidth;
    }

    public void setExpectWidth(int expectWidth) {
        mExpectWidth = expectWidth;
    }

    public int getExpectHeight() {
        return mExpectHeight;
    }

    public void setExpectHeight(int expectHeight) {
        mExpectHeight = expectHeight;
    }

    @Override
    public final AdType getType() {
        return AdType.INTERACTION;
    }
}
