/*
 * Pairs the view whose visibility decides exposure with the NativeAdImpl that owns it. Its id is
 * the owner's request id, so an exposure event can be tied to one ad instance. recycle drops the
 * view, so SdkHelper.isShown then returns false.
 */
package com.talmetec.api2.ad;

import android.view.View;

import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;

public class ExposureView extends LifecycleStrategyBase implements IdentifiedView {
    private View view;
    private NativeAdImpl owner;

    public ExposureView(View view, NativeAdImpl owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public boolean recycle() {
        view = null;
        return super.recycle();
    }

    @Override
    public String getId() {
        return owner.getRequestId();
    }

    @Override
    public View getAdView() {
        return view;
    }
}
