/*
 * Wraps a NativeAdListener. Exposure and click first run the subclass hook, then reach the wrapped
 * listener if there is one. Errors pass straight through without a hook. A null wrapped listener
 * is allowed, in which case only the hooks run.
 */
package com.talmetec.sdk.client;

/**
 * Passes each callback on to the wrapped listener, after a hook the subclass fills in.
 */
public abstract class NativeAdCallbackInterceptor implements NativeAdListener {
    private final NativeAdListener listener;

    public NativeAdCallbackInterceptor(NativeAdListener listener) {
        this.listener = listener;
    }

    protected abstract void onCallbackADExposedBefore();

    protected abstract void onCallbackADClickedBefore();

    @Override
    public void onADExposed() {
        onCallbackADExposedBefore();
        if (listener != null) {
            listener.onADExposed();
        }
    }

    @Override
    public void onADClicked() {
        onCallbackADClickedBefore();
        if (listener != null) {
            listener.onADClicked();
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }
}
