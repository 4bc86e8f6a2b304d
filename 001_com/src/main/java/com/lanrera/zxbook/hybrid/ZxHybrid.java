/*
 * Extends the Hybrid web bridge with this app's URL handlers, JS events, feature registry,
 * download handling and statistics. configWebView lets the base class set up the WebView first,
 * then registers the handlers and events, so they exist only once that call has run. The class is
 * also the StatsListener for the UsageStatsUrlHandler it registers. Each listener callback
 * forwards its arguments unchanged to StatsUtils. createExtraView gives the base class a
 * HybridLoadingView for its loading and error states.
 */
package com.lanrera.zxbook.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.hybrid.handler.UsageStatsUrlHandler;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.CallbackEvent;
import com.lanrera.zxbook.hybrid.event.PartnerWebsiteEvent;
import com.lanrera.zxbook.hybrid.event.RechargeEvent;
import com.lanrera.zxbook.hybrid.event.RewardVideoEvent;
import com.lanrera.zxbook.hybrid.event.ShareEvent;
import com.lanrera.zxbook.hybrid.event.UserEvent;
import com.lanrera.zxbook.hybrid.event.WelfareEvent;
import com.lanrera.zxbook.hybrid.handler.AccountUrlHandler;
import com.lanrera.zxbook.hybrid.handler.BookShelfHandler;
import com.lanrera.zxbook.hybrid.handler.CommonHeaderInfoHandler;
import com.lanrera.zxbook.hybrid.handler.NativeFeatureSupportHandler;
import com.lanrera.zxbook.hybrid.handler.ReaderHandler;
import com.lanrera.zxbook.hybrid.handler.RechargeHandler;
import com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler;
import com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler;
import com.lanrera.zxbook.hybrid.handler.RewardVideoConfigHandler;
import com.lanrera.zxbook.hybrid.handler.ShareUrlHandler;
import com.lanrera.zxbook.hybrid.handler.SigninRefreshHandler;
import com.lanrera.zxbook.hybrid.handler.TaskHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ZXAppInfoUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ZxIntentHandler;
import com.lanrera.zxbook.utils.FeatureSupport;

import java.util.Map;

@Keep
public class ZxHybrid extends Hybrid implements UsageStatsUrlHandler.StatsListener{

    private static final String TAG = "ZxHybrid";

    public ZxHybrid(Activity activity, WebView webView) {
        super(activity, webView);
    }

    public ZxHybrid(Activity activity, String appName, WebView webView) {
        super(activity, appName, webView);
    }

    @Override
    public void configWebView(int intentFlag, boolean embedTopBar, boolean enableJs) {
        super.configWebView(intentFlag, embedTopBar, enableJs);

        registerUrlHandler(new AccountUrlHandler());
        registerUrlHandler(new SigninRefreshHandler());
        // Passes this as the handler's StatsListener, so the stat callbacks it makes land in the
        // overrides below and go on to StatsUtils.
        registerUrlHandler(new UsageStatsUrlHandler(this));
        registerUrlHandler(new CommonHeaderInfoHandler());
        registerUrlHandler(new RewardVideoConfigHandler());
        registerUrlHandler(new ReaderHandler());
        registerUrlHandler(new BookShelfHandler());
        registerUrlHandler(new ZxIntentHandler());
        registerUrlHandler(new ZXAppInfoUrlHandler());
        registerUrlHandler(new TaskHandler());
        registerUrlHandler(new RefreshAwardInfoHandler());
        registerUrlHandler(new ShareUrlHandler());
        registerUrlHandler(new WithdrawalAuthUrlHandler());
        registerUrlHandler(new RedPointUrlHandler());
        registerUrlHandler(new WithdrawalUrlHandler());
        registerUrlHandler(new RechargeHandler());
        registerUrlHandler(new NativeFeatureSupportHandler());

        // Seven event objects follow the seventeen URL handlers. FeatureSupport then registers
        // into the same registry that getRegistry returns.
        registerEvent(new RewardVideoEvent());
        registerEvent(new RechargeEvent());
        registerEvent(new CallbackEvent());
        registerEvent(new WelfareEvent());
        registerEvent(new PartnerWebsiteEvent());
        registerEvent(new UserEvent());
        registerEvent(new ShareEvent());
        FeatureSupport.register(getRegistry());
        // Downloads are handed off to an external app
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger2.debug(TAG, "onDownloadStart() called with: url = [" + url + "], userAgent = [" + userAgent + "], contentDisposition = [" + contentDisposition + "], mimetype = [" + mimetype + "], contentLength = [" + contentLength + "]");
                // Reports each download before the hand-off, so it is counted even when no app can
                // open the URL.
                StatsUtils.reportWebDownloadStart(url,userAgent,contentDisposition,mimetype,contentLength);
                Uri uri = Uri.parse(url);
                // An ACTION_VIEW intent on the download URL lets the system pick an app to fetch
                // the file. This WebView starts no download itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.debug(TAG, "onDownloadStart() no activity for url = [" + url + "]");
                }
            }
        });
    }

    @Override
    public void onEvent(String eventName, String eventDesc, Map<String, String> argsMap) {
        StatsUtils.onEvent(eventName,eventDesc,argsMap);
    }

    @Override
    public void onEventValue(String eventName, String eventDesc, Map<String, String> argsMap, int value) {
        StatsUtils.onEventValue(eventName,eventDesc,argsMap,value);
    }

    @Override
    public void onEventRealtime(String eventName, String eventDesc, Map<String, String> argsMap) {
        StatsUtils.onEventRealtime(eventName,eventDesc,argsMap);
    }

    @Override
    public void onPageStart(String data) {
        StatsUtils.onPageStart(data);
    }

    @Override
    public void onPageStop(String data) {
        StatsUtils.onPageStop(data);
    }

    @Override
    protected HybridExtraView createExtraView(Context context) {
        // Each call builds a new HybridLoadingView for the given context.
        return new HybridLoadingView(context);
    }
}
