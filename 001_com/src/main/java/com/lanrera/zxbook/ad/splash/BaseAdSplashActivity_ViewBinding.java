/*
 * Fills the three view fields of BaseAdSplashActivity from a source view by id, and nulls them
 * again on unbind. findRequiredView and findRequiredViewAsType throw when a view is missing or of
 * the wrong type, and the quoted field name appears in the message.
 */
package com.lanrera.zxbook.ad.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BaseAdSplashActivity_ViewBinding implements Unbinder {
    private BaseAdSplashActivity target;

    @UiThread
    public BaseAdSplashActivity_ViewBinding(BaseAdSplashActivity target, View source) {
        this.target = target;

        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.loadingTip = Utils.findRequiredView(source, R.id.tv_loading_tip, "field 'loadingTip'");
        target.ivBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'ivBottom'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseAdSplashActivity target = this.target;
        // unbind can succeed only once: it clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mAdContainer = null;
        target.loadingTip = null;
        target.ivBottom = null;
    }
}
