/*
 * Sets up a page hosted in a WebView from an Activity's launch Intent. configAll reads the extras
 * through HybridController and builds the optional state overlay. It then configures the WebView
 * settings and clients, the action bar and the navigation bar, and loads the url with the scheme
 * tag appended as a query parameter. Link clicks that HybridWebViewClient intercepts come back
 * through handleUrl, which hands non-web schemes to other apps as Intents. onPause and onResume
 * forward to the WebView, and onDestroy tears the WebView and its client down.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.lanrera.android.hybrid.app.HybridController;
import com.lanrera.android.hybrid.actionbar.ActionBarProvider;
import com.lanrera.android.hybrid.actionbar.impl.ActionBarController;
import com.lanrera.android.hybrid.utils.IntentUtils;
import com.lanrera.android.hybrid.utils.UiUtils;
import com.lanrera.android.hybrid.utils.WebViewUtils;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;

/**
 * 通用的网络页面管理类
 */
public abstract class AbsHybrid implements HybridLifecycle {
    /**
     * Schemes the WebView loads itself; handleUrl returns false for these, so the page navigates
     * in place.
     */
    public static final String[] sNativeSchemas = {"http", "https", "about", "file", "filesystem", "content", "ws", "wss", "blob", "data", "ftp", "gopher", "javascript", "ucext"};

    /**
     * Case-insensitive linear scan, so "HTTPS" matches and "tel" does not; a null scheme matches
     * nothing and returns false.
     */
    public static boolean isNative(@NonNull String scheme) {
        for (String schema : sNativeSchemas) {
            if (schema.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    private static final String TAG = "AbsHybrid";
    private static final String SCHEME = "lanrera";

    /**
     * Query parameter name under which mScheme is added to the url opened by configAll.
     */
    private static final String KEY_FLAG = "____scheme____";

    protected final Activity mActivity;
    protected final WebView mWebView;

    /**
     * Scheme tag sent to the page; a null or empty constructor argument falls back to SCHEME.
     */
    protected final String mScheme;

    /**
     * Stays null when showLoadingView is false, and is never created before configAll runs.
     */
    private HybridExtraView mHybridState;

    private HybridWebViewClient mWebViewClient;

    public AbsHybrid(Activity activity, WebView webView, String scheme) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.mScheme = TextUtils.isEmpty(scheme) ? SCHEME : scheme;
    }

    /**
     * 配置WebView、ActionBar和导航栏，并加载网页
     *
     * @param intentt Activity的启动参数
     */
    public void configAll(Intent intentt) {
        Intent intent = intentt;
        // The default 65535 sets every low bit, so both the loading overlay (bit 1) and the
        // failure overlay (bit 2) in HybridWebViewClient are on.
        int flags = HybridController.getInt(intent, "supportFlag", 65535);
        boolean webContentsDebuggingEnabled = HybridController.getBoolean(intent, "webContentsDebuggingEnabled", false);
        boolean showLoading = HybridController.getBoolean(intent, "showLoadingView", true);
        // The overlay must be assigned before configWebView runs, because the HybridWebViewClient
        // constructor reads it through getHybridExtraView. A subclass returning null from
        // createExtraView still gets a DefaultExtraView.
        if (showLoading) {
            mHybridState = createExtraView(this.mActivity);
            if (mHybridState == null) {
                mHybridState = new DefaultExtraView(this.mActivity);
            }
        } else {
            mHybridState = null;
        }

        // 配置
        configWebView(flags, webContentsDebuggingEnabled, showLoading);

        boolean setActionBar = HybridController.getBoolean(intent, "setActionBar", true);
        // This extra is a string compared exactly with "true", so "TRUE", "1" or any other value
        // hides the bar.
        boolean actionBar = "true".equals(HybridController.getString(intent, "actionBar", "true"));
        String title = HybridController.getString(intent, "title", null);
        String subTitle = HybridController.getString(intent, "subTitle", null);

        String color = HybridController.getString(intent, "color", null);

        // When setActionBar is false the action bar is left as it is, not hidden.
        if (setActionBar) {
            configActionBar(actionBar, title, subTitle, color);
        }
        // The empty default makes configNavigation return early, leaving the navigation bar
        // unchanged.
        configNavigation(HybridController.getString(intent, "navigationColor", ""),
                HybridController.getBoolean(intent, "navigationDarkIcon", false));

        // 自动打开网页
        String urlAddress = HybridController.getString(intent, "url", null);

        Logger2.debug((this.mActivity.getClass().getSimpleName()), "loadUrl>>" + urlAddress);

        // 在打开的网页连接上增加scheme参数
        try {
            // For a url whose query is x=1, the result ends in x=1&____scheme____= followed by
            // mScheme. If parsing or building throws, the error is logged and the url is loaded
            // unchanged.
            Uri uri = Uri.parse(urlAddress);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(KEY_FLAG, mScheme);

            urlAddress = builder.build().toString();
        } catch (Exception e) {
            Logger2.logError("append flag error: urlAddress = " + urlAddress, e);
        }

        this.mWebView.loadUrl(urlAddress);
    }

    private void configNavigation(String navigationColor, boolean navigationDarkIcon) {
        if (TextUtils.isEmpty(navigationColor)) {
            return;
        }
        // Opaque black is used when navigationColor cannot be parsed, so a bad value still
        // recolors the bar. A value such as "#ff0000" gives red.
        int color = Color.argb(255, 0, 0, 0); // 0xff000000
        try {
            color = Color.parseColor(navigationColor);
        } catch (Exception e) {
            Logger2.error(TAG, "configNavigation exception : " + e.toString());
        }
        UiUtils.setNavigationBarColor(mActivity, color);
        UiUtils.setNavigationBarIconDark(mActivity, navigationDarkIcon);
    }

    /**
     * Sets up settings first, then the debug panel, the chrome and page clients, the download
     * handler and cookies. showLoading decides whether the client picks up the overlay.
     */
    public void configWebView(int flags, boolean webContentsDebuggingEnabled, boolean showLoading) {
        WebSettings webSettings = this.mWebView.getSettings();
        // 在UserAgent的最后增加名称
        String packageName = this.mActivity.getPackageName();
        int versionCode = PackageUtil.getVersionCode(this.mActivity, packageName);
        // Appends a fixed marker, the package name and the version code to the WebView's default
        // agent, separated by slashes.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/FlymeOS/" + packageName + "/" + versionCode);

        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // The cache and the geolocation database live in private app directories.
        webSettings.setAppCachePath(this.mActivity.getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // 默认大小
        webSettings.setTextZoom(100);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(this.mActivity.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // The mixed content mode needs API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The debug panel's visibility follows WebDebugHelper.enabled as read at this moment.
        WebDebugHelper.setForceEnabled(this.mWebView, WebDebugHelper.enabled);

        this.mWebView.setWebChromeClient(new HybridChromeClient(this));

        // The client is kept so onDestroy can cancel its pending timeout.
        mWebViewClient = new HybridWebViewClient(this, flags, showLoading);

        this.mWebView.setWebViewClient(mWebViewClient);

        // downloads
        this.mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger2.debug(TAG, "onDownloadStart() called with: " +
                        "url = [" + url + "], userAgent = [" + userAgent + "], contentDisposition = [" + contentDisposition + "], mimetype = [" + mimetype + "], contentLength = [" + contentLength + "]");
                // Downloads are handed to another app as an ACTION_VIEW on the url; if no app can
                // take it, the failure is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    AbsHybrid.this.mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.error(TAG, "onDownloadStart no activity : " + e.toString());
                }
            }
        });

        WebViewUtils.allowThirdPartyCookies(this.mWebView);

        // 设置webContents调试模式
        WebView.setWebContentsDebuggingEnabled(webContentsDebuggingEnabled);
    }

    /**
     * 处理跳转
     */
    @CallSuper
    public boolean handleUrl(String scheme, String urlAddress) {
        // url不是普通协议
        if (!isNative(scheme)) {

            // Any non-native scheme returns true whether or not an app starts, which stops the
            // WebView loading it. A tel link opens the dialer with the number but does not place
            // the call.
            if ("tel".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlAddress));
                mActivity.startActivity(intent);

            } else if ("mailto".equalsIgnoreCase(scheme)) {
                // The mailto url is split into recipient, body, subject and optional cc. The
                // message/rfc822 type narrows the chooser to mail apps.
                MailTo mailTo = MailTo.parse(urlAddress);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                if (mailTo.getCc() != null) {
                    intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
                }
                intent.setType("message/rfc822");
                mActivity.startActivity(intent);

            } else {
                // The component and selector are cleared and BROWSABLE is added, so the intent
                // resolves from its data alone rather than from a component named in the url.
                // setSelector needs API 15. A failed start is swallowed.
                Intent localIntent = IntentUtils.buildIntent(mActivity, urlAddress);
                // 处理Intent
                if (localIntent != null) {
                    localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    localIntent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        localIntent.setSelector(null);
                    }
                    try {
                        mActivity.startActivity(localIntent);
                    } catch (Exception e) {
                        // 格式错误，找不到本地的Activity
                    }
                }
            }
            return true;
        }

        return false;
    }

    @CallSuper
    public void onPause() {
        // Forwarding pause and resume lets the WebView suspend and resume its page activity with
        // the Activity.
        this.mWebView.onPause();
    }

    @CallSuper
    public void onResume() {
        this.mWebView.onResume();
    }

    @CallSuper
    public void onDestroy() {
        // The WebView is detached from its parent and its listeners and clients are cleared before
        // destroy, so no callback reaches this object afterwards. The client's pending timeout is
        // then removed.
        WebViewUtils.destroyWebView(mActivity, mWebView);
        if (this.mWebView != null) {
            WebViewUtils.removeFromParent(this.mWebView);
            this.mWebView.setOnKeyListener(null);
            this.mWebView.setWebViewClient(null);
            this.mWebView.setWebChromeClient(null);

            this.mWebView.removeAllViews();

            this.mWebView.destroy();
        }

        if (mWebViewClient != null) {
            mWebViewClient.destroy();
        }
    }

    /**
     * Does nothing if ActionBarProvider returns no controller. The up arrow is shown and the home
     * icon hidden. A null or invalid color makes parseColor throw, which is caught, and the
     * background stays unchanged. Content fits system windows only while the bar is shown.
     */
    protected void configActionBar(boolean showActionBar, String title, String subTitle, String color) {
        ActionBarController actionBar = ActionBarProvider.createActionBar(this.mActivity);
        if (actionBar != null) {
            actionBar.setShowHomeEnabled(false);
            actionBar.setHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);

            // 设置ActionBar的颜色
            try {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            } catch (Exception e) {
                // ignored
            }

            if (showActionBar) {
                actionBar.show();
            } else {
                actionBar.hide();
            }

            UiUtils.setContentFitsSystemWindows(this.mActivity, showActionBar);
        }
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    public HybridExtraView getHybridExtraView() {
        return mHybridState;
    }

    /**
     * Subclass hook for a custom overlay; returning null makes configAll fall back to
     * DefaultExtraView.
     */
    protected HybridExtraView createExtraView(Context context) {
        return new DefaultExtraView(context);
    }
}
