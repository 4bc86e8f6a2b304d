/*
 * Collects the settings for one hybrid page through chained setters, each storing a value and
 * returning this builder, then copies them all into a fresh Bundle of intent extras in create.
 * Nothing is checked here, and any field left unset goes into the Bundle with its default,
 * including null strings.
 */
package com.lanrera.android.hybrid.app;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.lanrera.android.hybrid.HybridWebViewClient;

/**
 * Used to create intent extras.
 */
@Keep
public class BundleBuilder {
    protected String url = null;
    protected boolean setActionBar = false;
    protected String show = null;
    protected String title = null;
    protected String subTitle = null;
    protected String color = null;
    /**
     * Starts as HybridWebViewClient.SUPPORT_FLAG_ALL, so a caller that never calls setSupportFlag
     * still sends that flag value.
     */
    protected int supportFlag = HybridWebViewClient.SUPPORT_FLAG_ALL;
    protected String hybridClassName = null;
    protected String navigationColor = null;
    protected boolean navigationDarkIcon = false;
    /**
     * Refresh and the loading view are on by default, while the other booleans start false.
     */
    protected boolean refreshEnable = true;
    protected boolean showLoadingView = true;
    protected boolean webContentsDebugEnabled = false;

    public BundleBuilder setWebContentsDebugEnabled(boolean webContentsDebugEnabled) {
        this.webContentsDebugEnabled = webContentsDebugEnabled;
        return this;
    }

    public BundleBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public BundleBuilder setSetActionBar(boolean setActionBar) {
        this.setActionBar = setActionBar;
        return this;
    }

    /**
     * The value set here is written under the key "actionBar", not "show".
     */
    public BundleBuilder setShow(String show) {
        this.show = show;
        return this;
    }

    public BundleBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BundleBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public BundleBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public BundleBuilder setSupportFlag(int supportFlag) {
        this.supportFlag = supportFlag;
        return this;
    }

    public BundleBuilder setHybridClassName(String hybridClassName) {
        this.hybridClassName = hybridClassName;
        return this;
    }

    public BundleBuilder setNavigationColor(String navigationColor) {
        this.navigationColor = navigationColor;
        return this;
    }

    public BundleBuilder setNavigationDarkIcon(boolean navigationDarkIcon) {
        this.navigationDarkIcon = navigationDarkIcon;
        return this;
    }

    public BundleBuilder setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
        return this;
    }

    public BundleBuilder setShowLoadingView(boolean showLoadingView) {
        this.showLoadingView = showLoadingView;
        return this;
    }

    /**
     * Builds a new Bundle on every call, so the builder can be changed and reused for another page
     * without touching Bundles made earlier; all thirteen fields are written each time, even when
     * unset.
     */
    public Bundle create() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("setActionBar", setActionBar);
        bundle.putString("actionBar", show);
        bundle.putString("title", title);
        bundle.putString("subTitle", subTitle);
        bundle.putString("color", color);
        bundle.putInt("supportFlag", supportFlag);
        bundle.putString("hybridClassName", hybridClassName);
        bundle.putString("navigationColor", navigationColor);
        bundle.putBoolean("navigationDarkIcon", navigationDarkIcon);
        bundle.putBoolean("refreshEnable", refreshEnable);
        bundle.putBoolean("showLoadingView",showLoadingView);
        // The key here is "webContentsDebuggingEnabled", which is spelled differently from the
        // field and setter, so readers must look it up by this spelling.
        bundle.putBoolean("webContentsDebuggingEnabled", webContentsDebugEnabled);
        return bundle;
    }
}
