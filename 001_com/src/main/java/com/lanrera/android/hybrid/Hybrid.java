/*
 * Wires a WebView page to native code. configWebView builds a HandlerRegistry tied to this hybrid
 * and registers nine URL handlers and six events. handleUrl then sends links in the hybrid's
 * scheme to that registry before the parent's own handling. Activity lifecycle calls are passed on
 * to the ActivityEvent, and back presses go to MBack, which either consumes them or lets the
 * activity finish.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.HybridController;
import com.lanrera.android.hybrid.event.ActivityEvent;
import com.lanrera.android.hybrid.event.AppLoadingEvent;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.hybrid.event.FileLoadingEvent;
import com.lanrera.android.hybrid.event.MBack;
import com.lanrera.android.hybrid.event.NetworkEvent;
import com.lanrera.android.hybrid.event.RefreshEvent;
import com.lanrera.android.hybrid.handler.ActionBarUrlHandler;
import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.handler.CommonUIUrlHandler;
import com.lanrera.android.hybrid.handler.DebugUrlHandler;
import com.lanrera.android.hybrid.handler.DeviceInfoUrlHandler;
import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.handler.NetworkStatusUrlHandler;
import com.lanrera.android.hybrid.handler.SdkInfoUrlHandler;
import com.lanrera.android.hybrid.handler.SystemToolUrlHandler;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.handler.base.HandlerRegistry;

/**
 * The default hybrid. A link in the page with this hybrid's scheme,
 * scheme://HANDLER_KEY/METHOD?value=JSON&req_sn=N, calls that handler's @HandlerMethod; its
 * result goes back to the page through JsCallDispatcher.
 */
public class Hybrid extends AbsHybrid {
    /**
     * Both are kept as fields so the lifecycle and back methods below reach the same instances
     * that were registered.
     */
    private final ActivityEvent activityEvent = new ActivityEvent();
    private final MBack back = new MBack();
    /**
     * Stays null until configWebView runs. Before that, registerUrlHandler and registerEvent throw
     * NullPointerException and handleUrl falls through to the parent.
     */
    private HandlerRegistry registry;
    private String baseUrl;

    public Hybrid(Activity activity, WebView webView) {
        this(activity, null, webView);
    }

    public Hybrid(Activity activity, String appName, WebView webView) {
        super(activity, webView, appName);
    }

    @Override
    public void configAll(Intent intent) {
        // Read from the query of a website-scheme intent, otherwise from the extras; it stays null
        // when the intent carries no url.
        baseUrl = HybridController.getString(intent, "url", null);
        super.configAll(intent);
    }

    @Override
    public void configWebView(int flags, boolean webContentsDebuggingEnabled, boolean showLoading) {
        super.configWebView(flags, webContentsDebuggingEnabled, showLoading);
        // The registry must exist before any registration below. Calling configWebView again
        // replaces it and drops the earlier handlers.
        registry = new HandlerRegistry(this);
        registerUrlHandler(new ActionBarUrlHandler());
        registerUrlHandler(new AppInfoUrlHandler());
        registerUrlHandler(new CommonUIUrlHandler());
        registerUrlHandler(new DebugUrlHandler());
        registerUrlHandler(new DeviceInfoUrlHandler());
        registerUrlHandler(new IntentHandler());
        registerUrlHandler(new NetworkStatusUrlHandler());
        registerUrlHandler(new SdkInfoUrlHandler());
        registerUrlHandler(new SystemToolUrlHandler());
        registerEvent(activityEvent);
        registerEvent(back);
        registerEvent(new RefreshEvent());
        registerEvent(new NetworkEvent());
        registerEvent(new AppLoadingEvent());
        registerEvent(new FileLoadingEvent());
    }

    public void registerUrlHandler(AbstractHandler handler) {
        registry.register(handler);
    }

    public void registerEvent(EventBase event) {
        registry.registerEvent(event);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HandlerRegistry getRegistry() {
        return registry;
    }

    @Override
    public boolean handleUrl(String scheme, String urlAddress) {
        // A link in the app's scheme that no handler takes (a page link such as .../bookdetail) goes
        // on as an intent.
        if (mScheme.equalsIgnoreCase(scheme) && registry != null && registry.dispatchUri(Uri.parse(urlAddress))) {
            return true;
        }
        // Anything not dispatched goes to AbsHybrid's handling, including other schemes and scheme
        // links no handler took.
        return super.handleUrl(scheme, urlAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityEvent.onResume();
    }

    @Override
    public void onPause() {
        // Page listeners hear the pause before the parent pauses, the reverse of onResume where
        // the parent goes first.
        activityEvent.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the ActivityEvent; the parent's onActivityResult is not called.
        activityEvent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A false return from MBack means nothing consumed the press, so the activity closes.
        if (!back.onBackPressed()) {
            mActivity.finish();
        }
    }
}
