/*
 * Starts a GDT splash ad through an implementation chosen by SDK version and passes the SDK's
 * callbacks back through a logging forwarder. The two static entry points log which implementation
 * was picked and hand off to it. The implementation builds a SplashAD whose listener wraps the
 * caller's ForwardingSplashListener, so every SDK callback is logged and then passed on. The
 * implementation is chosen once, when the class loads.
 */
package com.talmetec.sdk.view.handler.gdt.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.sdk.common.log.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

/**
 * GDT开屏版本兼容
 *
 */
public final class GdtSplashCompat {


    /**
     * Logs each SDK callback and forwards it to delegate when one is set. A listener made with the
     * public no-argument constructor has no delegate, so its callbacks only log.
     */
    public static class ForwardingSplashListener implements SplashADListener {

        com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat.ForwardingSplashListener delegate;

        public ForwardingSplashListener(){

        }

        /**
         * Used by toSplashListener to wrap the caller's listener; package-private, so outside
         * callers get only the delegate-free constructor.
         */
        ForwardingSplashListener(com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat.ForwardingSplashListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onADDismissed() {
            Logger.i("GDTSplashCompat", "onADDismissed enter");
            if(delegate != null){
                delegate.onADDismissed();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            Logger.i("GDTSplashCompat", "onNoAD enter");
            if(delegate != null){
                delegate.onNoAD(adError);
            }
        }

        @Override
        public void onADPresent() {
            Logger.i("GDTSplashCompat", "onADPresent enter");
            if(delegate != null){
                delegate.onADPresent();
            }
        }

        @Override
        public void onADClicked() {
            Logger.i("GDTSplashCompat", "onADClicked enter");
            if(delegate != null){
                delegate.onADClicked();
            }
        }

        @Override
        public void onADTick(long l) {
            Logger.i("GDTSplashCompat", "onADTick enter");
            if(delegate != null){
                delegate.onADTick(l);
            }
        }

        @Override
        public void onADExposure() {
            Logger.i("GDTSplashCompat", "onADExposure enter");
            if(delegate != null){
                delegate.onADExposure();
            }
        }

        public void onADLoaded(long l) {
            Logger.i("GDTSplashCompat", "onADLoaded enter");
            if(delegate != null){
               delegate.onADLoaded(l);
            }
        }
    }


    public static class SplashImplBase {

        public boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appID, String posID, ForwardingSplashListener adListener, int fetchDelay) {
            // Returns true once the request is issued, whatever the outcome; a missing ad arrives
            // later through onNoAD rather than through this result.
            new SplashAD(activity, skipContainer, appID, posID, toSplashListener(adListener), fetchDelay).fetchAndShowIn(adContainer);
            return true;
        }


        public boolean fetchAndShowIn(Activity activity, ViewGroup adContainer, String appID, String posID, com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat.ForwardingSplashListener adListener, int fetchDelay) {
            new SplashAD(activity, appID, posID, toSplashListener(adListener), fetchDelay).fetchAndShowIn(adContainer);
            return true;
        }


        public SplashADListener toSplashListener(com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat.ForwardingSplashListener listener){
            // Builds a fresh forwarder around the caller's listener, so each callback is logged
            // twice: once by this wrapper and once by the caller's listener, which then forwards
            // to its own delegate, if it has one.
            return new ForwardingSplashListener(listener);
        }

    }

    /**
     * 对应v9的SDK版本
     */
    static class SplashImplV90 extends SplashImplBase {

        /**
         * The label shows up only in the entry-point log lines; apart from it, this class runs
         * SplashImplBase's code unchanged.
         */
        @Override
        public String toString() {
            return "GDTV90";
        }
    }

    /**
     * 对应v10的SDK版本
     */
    static class SplashImplV100 extends SplashImplV90 {
        @Override
        public String toString() {
            return "GDTV100";
        }
    }

    /**
     * Set once by the static block below and not reassigned in this class; both entry points call
     * through it directly.
     */
    static SplashImplBase impl;

    static {
        // A version code of 101 selects SplashImplV100, and 90 selects SplashImplV90. Both run the
        // same SplashImplBase code, so the choice changes only the logged label.
        if (SDKStatus.getSDKVersionCode() >= 100) {
            impl = new SplashImplV100();
        } else {
            impl = new SplashImplV90();
        }
    }


    public static boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appID, String posID, ForwardingSplashListener adListener, int fetchDelay) {
        // "#1" marks the overload that takes a skip view, and "#2" marks the one without it.
        Logger.i("GDTSplashCompat", "fetchAndShowIn#1 enter , IMPL = " + impl.toString());
        return impl.fetchAndShowInWithView(activity, adContainer, skipContainer, appID, posID, adListener, fetchDelay);
    }

    public static boolean fetchAndShowIn(Activity activity, ViewGroup adContainer, String appID, String posID, com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat.ForwardingSplashListener adListener, int fetchDelay) {
        Logger.i("GDTSplashCompat", "fetchAndShowIn#2 enter , IMPL = " + impl.toString());
        return impl.fetchAndShowIn(activity, adContainer, appID, posID, adListener, fetchDelay);
    }

}
