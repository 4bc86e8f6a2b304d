/*
 * Assigns the four SplashActivity view fields by id from the inflated layout and clears them again
 * on unbind. Each lookup fails if its view is missing or has another type, and the error names the
 * field.
 */
package com.lanrera.zxbook.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.WebPImageView;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.mIvDefaultSplashView = Utils.findRequiredViewAsType(source, R.id.wiv_default_splash_view, "field 'mIvDefaultSplashView'", WebPImageView.class);
        target.mLlLogo = Utils.findRequiredViewAsType(source, R.id.ll_logo, "field 'mLlLogo'", LinearLayout.class);
        target.mFlLogoHw = Utils.findRequiredViewAsType(source, R.id.fl_logo_hw, "field 'mFlLogoHw'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SplashActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because the first call nulls target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAdContainer = null;
        target.mIvDefaultSplashView = null;
        target.mLlLogo = null;
        target.mFlLogoHw = null;
    }
}
