package com.lanrera.android.ad.base;

/**
 * 广告重选帮助类
 */
public final class AdRetryHandler implements AdCallback {
    /**
     * This is the stable handle given to the caller. Each retry swaps the delegate, so lifecycle
     * calls reach the latest load.
     */
    private AdCallback delegate;

    public AdRetryHandler(AdCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void setTheme(boolean isNightTheme) {
        if (delegate != null) {
            delegate.setTheme(isNightTheme);
        }
    }


    /**
     * The old delegate gets release before it is replaced. Refresh reloads the request and keeps
     * the current ad code. Skip releases the request and moves to the next code.
     */
    public final void retryWithRefresh(AdRequest2 adRequest) {
        if (delegate != null) {
            delegate.release();
        }
        adRequest.load();
        delegate = AdLoader.loadWithFlags(adRequest, true, false, false);
    }

    public final void retryWithSkip(AdRequest2 adRequest) {
        if (delegate != null) {
            delegate.release();
        }
        adRequest.release();
        delegate = AdLoader.loadWithFlags(adRequest, false, true, false);
    }

}
