/*
 * Picks one splash-ad adapter when the class loads, by comparing the ad SDK's reported version
 * code with 130 and 100, and routes every public static call through that single shared adapter.
 * Each adapter builds a SplashAD with a SplashListenerProxy wrapped around the caller's listener,
 * so SDK callbacks reach the caller only through null-checked forwarding. Loading and showing can
 * happen in one call (the fetchAndShowIn variants) or in two, where fetchAdOnly must run before
 * showAd because showAd reads the SplashAD the adapter stored. All calls share the one static
 * adapter, so a later fetchAdOnly replaces the ad an earlier one stored.
 */
package com.talmetec.sdk.view.splash;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.sdk.common.log.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

/**
 * 根据 GDT SDK 版本号选择对应的开屏广告适配实现
 */
public final class SplashAdBridge {


    /**
     * Set once in the static block and never reassigned here; every public static method below
     * dereferences it, so it holds the adapter chosen at class load for the life of the class.
     */
    static BaseSplashAdapter impl;

    static {
        int versionCode = SDKStatus.getSDKVersionCode();

        Logger.info("GDTSPCOT", " versionCode = " + versionCode);
        // Thresholds are checked from highest down, so each version code maps to exactly one
        // adapter: for example 120 fails the 130 test, passes the 100 test and selects
        // GdtV100SplashAdapter, while 99 or lower falls through to LegacySplashAdapter.
        if (versionCode >= 130) {
            impl = new GdtV130SplashAdapter();
        } else if (versionCode >= 100) {
            impl = new GdtV100SplashAdapter();
        } else {
            impl = new LegacySplashAdapter();
        }
    }

    /**
     * Forwards each SplashADListener callback to an inner proxy when one is set; with a null inner
     * proxy every callback is silently dropped.
     */
    public static class SplashListenerProxy implements SplashADListener {
        /**
         * Target of forwarding; stays null when built with the public constructor or when
         * wrapListener receives null.
         */
        SplashListenerProxy listener;

        /**
         * Leaves listener null, so an instance forwards nothing; callers receive events by
         * subclassing and overriding the callbacks they need.
         */
        public SplashListenerProxy() {

        }

        /**
         * Used by wrapListener to place a caller-supplied proxy behind a fresh one that is handed
         * to the SDK.
         */
        SplashListenerProxy(SplashListenerProxy listener2) {
            listener = listener2;
        }

        @Override
        public void onADDismissed() {
            if (listener != null)
                listener.onADDismissed();
        }

        @Override
        public void onNoAD(AdError adError) {
            if (listener != null)
                listener.onNoAD(adError);
        }

        @Override
        public void onADPresent() {
            if (listener != null)
                listener.onADPresent();
        }

        @Override
        public void onADClicked() {
            if (listener != null)
                listener.onADClicked();
        }

        /**
         * The tick value is passed through unchanged, as are the arguments of every other callback
         * here.
         */
        @Override
        public void onADTick(long l) {
            if (listener != null)
                listener.onADTick(l);
        }

        @Override
        public void onADExposure() {
            if (listener != null)
                listener.onADExposure();
        }

        @Override
        public void onADLoaded(long l) {
            if (listener != null)
                listener.onADLoaded(l);
        }
    }

    /**
     * Default adapter that calls SplashAD constructors directly; LegacySplashAdapter uses it as
     * is, and GdtV130SplashAdapter inherits its fetchAdOnly and showAd.
     */
    public static class BaseSplashAdapter {

        /**
         * Holds the ad from fetchAdOnly until showAd; only the two-step path stores an instance.
         */
        private SplashAD splashAd;

        public boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            // The SplashAD is not kept, so an ad loaded this way cannot later be shown through
            // showAd; the method returns true whenever construction and the call return without
            // throwing.
            new SplashAD(activity, skipContainer, appId, posId, wrapListener(listener), fetchDelay).fetchAndShowIn(adContainer);
            return true;
        }

        public boolean fetchAndShowIn(Activity activity, ViewGroup container, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            new SplashAD(activity, appId, posId, wrapListener(listener), fetchDelay).fetchAndShowIn(container);
            return true;
        }

        public boolean fetchAdOnly(Activity activity, View adContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            splashAd = new SplashAD(activity, adContainer, posId, wrapListener(listener), fetchDelay);
            splashAd.fetchAdOnly();
            return true;
        }

        /**
         * Returns false without effect when no ad has been fetched yet or the container is null;
         * otherwise shows the stored ad and returns true.
         */
        public boolean showAd(ViewGroup container) {
            if (splashAd != null && container != null) {
                splashAd.showAd(container);
                return true;
            }
            return false;
        }

        /**
         * Always returns a new proxy, even for a null listener, so the SDK is never handed null.
         */
        public SplashADListener wrapListener(SplashListenerProxy listener) {
            return new SplashListenerProxy(listener);
        }
    }

    /**
     * GDT SDK 版本号低于 100 时使用
     */
    static class LegacySplashAdapter extends BaseSplashAdapter {
        @Override
        public String toString() {
            return "GDTV90";
        }
    }

    /**
     * GDT SDK 版本号在 100 到 130 之间时使用，通过反射创建 SplashAD
     */
    static class GdtV100SplashAdapter extends BaseSplashAdapter {

        /**
         * Kept apart from the base field, which stays null for this adapter; showAd is overridden
         * so that it reads this field instead.
         */
        private SplashAD splashAd2;

        @Override
        public String toString() {
            return "GDTV100";
        }

        @Override
        public boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            Logger.info("GDTSPCOT", " fetchAndShowIn 1 enter");
            try {
                Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
                // The constructor is looked up by its exact parameter types at run time, so a
                // SplashAD lacking that signature raises NoSuchMethodException here rather than
                // failing at link time; any exception, including one thrown by the constructor
                // itself, is logged and becomes a false return.
                SplashAD splashAD = (SplashAD) clazz.getConstructor(Activity.class, View.class, String.class, String.class, SplashADListener.class, int.class).newInstance(activity, skipContainer, appId, posId, wrapListener(listener), fetchDelay);
                splashAD.fetchAndShowIn(adContainer);
                return true;
            } catch (Exception e) {
                Logger.error("GDTSPCOT", " fetchAndShowIn 1 Exception = " + Log.getStackTraceString(e));
            }
            return false;
        }

        @Override
        public boolean fetchAndShowIn(Activity activity, ViewGroup container, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            Logger.info("GDTSPCOT", " fetchAndShowIn 2 enter");
            try {
                Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
                // Same reflective lookup, using the five-argument signature that has no skip view.
                SplashAD splashAD = (SplashAD) clazz.getConstructor(Activity.class, String.class, String.class, SplashADListener.class, int.class).newInstance(activity, appId, posId, wrapListener(listener), fetchDelay);
                splashAD.fetchAndShowIn(container);
                return true;
            } catch (Exception e) {
                Logger.error("GDTSPCOT", " fetchAndShowIn 2 Exception = " + Log.getStackTraceString(e));
            }
            return false;
        }

        @Override
        public boolean fetchAdOnly(Activity activity, View adContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            try {
                Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
                // If construction throws, the assignment never happens and splashAd2 keeps any ad
                // from an earlier successful fetch.
                splashAd2 = (SplashAD) clazz.getConstructor(Activity.class, View.class, String.class, String.class, SplashADListener.class, int.class).newInstance(activity, adContainer, appId, posId, wrapListener(listener), fetchDelay);
                splashAd2.fetchAdOnly();
                return true;
            } catch (Exception e) {
                Logger.error("GDTSPCOT", " fetchAndShowIn 1 Exception = " + Log.getStackTraceString(e));
            }
            return false;
        }

        @Override
        public boolean showAd(ViewGroup container) {
            // Same guard as the base showAd, but checked against the field this adapter fills.
            if (splashAd2 != null && container != null) {
                splashAd2.showAd(container);
                return true;
            }
            return false;
        }
    }

    /**
     * GDT SDK 版本号不低于 130 时使用
     */
    static class GdtV130SplashAdapter extends BaseSplashAdapter {

        @Override
        public String toString() {
            return "GDTV130";
        }

        @Override
        public boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            new SplashAD(activity, skipContainer, appId, posId, wrapListener(listener), fetchDelay).fetchAndShowIn(adContainer);
            return true;
        }

        @Override
        public boolean fetchAndShowIn(Activity activity, ViewGroup container, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
            new SplashAD(activity, appId, posId, wrapListener(listener), fetchDelay).fetchAndShowIn(container);
            return true;
        }
    }


    /**
     * Call before showAd; the adapter stores the fetched ad so that showAd can display it later.
     */
    public static boolean fetchAdOnly(Activity activity, View adContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
        // toString yields the adapter's label, such as GDTV130, which shows which branch the
        // static block took.
        Logger.info("GDTSPCOT", "fetchAdOnly#1 enter , IMPL = " + impl.toString());
        return impl.fetchAdOnly(activity, adContainer, appId, posId, listener, fetchDelay);
    }

    /**
     * Returns false if no earlier fetchAdOnly on the current adapter stored an ad, or if container
     * is null.
     */
    public static boolean showAd(ViewGroup container) {
        Logger.info("GDTSPCOT", "showAd#1 enter , IMPL = " + impl.toString());
        return impl.showAd(container);
    }

    /**
     * Uses the SplashAD constructor that also takes a skip view; the result is false only when the
     * reflective path in GdtV100SplashAdapter fails.
     */
    public static boolean fetchAndShowInWithView(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
        Logger.info("GDTSPCOT", "fetchAndShowIn#1 enter , IMPL = " + impl.toString());
        return impl.fetchAndShowInWithView(activity, adContainer, skipContainer, appId, posId, listener, fetchDelay);
    }

    /**
     * Same as fetchAndShowInWithView but without a separate skip view, using the shorter SplashAD
     * constructor.
     */
    public static boolean fetchAndShowIn(Activity activity, ViewGroup adContainer, String appId, String posId, SplashListenerProxy listener, int fetchDelay) {
        // Likewise false only on a reflective failure in GdtV100SplashAdapter; the other adapters
        // return true or throw.
        Logger.info("GDTSPCOT", "fetchAndShowIn#2 enter , IMPL = " + impl.toString());
        return impl.fetchAndShowIn(activity, adContainer, appId, posId, listener, fetchDelay);
    }

}
