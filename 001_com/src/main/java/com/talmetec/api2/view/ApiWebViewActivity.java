/*
 * Shows an ad click URL in a ProgressWebView page, or hands any non-http(s) link to another app
 * through ACTION_VIEW and closes. start() packs the URL, title and request id into the launch
 * intent. onCreate reads them back and asks AdManager for the WebViewCallback registered under
 * that request id, using NO_OP when there is none so later calls need no null checks. initViews
 * must run before loadContent, because loadContent uses the webView field that initViews assigns.
 * The on-screen back button and the back key both step back through page history before closing
 * the page.
 */
package com.talmetec.api2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.talmetec.R;
import com.talmetec.api2.common.AdManager;
import com.talmetec.sdk.common.view.ProgressWebView;

public class ApiWebViewActivity extends Activity {

    private String url;
    private String title = "";
    /**
     * Static, so the callback fetched by the latest onCreate replaces the one held for any earlier
     * instance that is still open.
     */
    private static WebViewCallback listener = WebViewCallback.NO_OP;

    /**
     * 跳转浏览器页面
     */
    public static void start(Context context, String title, String url, String requestId) {
        Intent intent = new Intent(context, ApiWebViewActivity.class);
        intent.putExtra("mClickUrl", url);
        intent.putExtra("title", title);
        intent.putExtra("requestId", requestId);
        // NEW_TASK lets start() be called with a Context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jhsdk_api_webview_layout);

        url = getIntent().getStringExtra("mClickUrl");
        title = getIntent().getStringExtra("title");
        String requestId = getIntent().getStringExtra("requestId");
        WebViewCallback callback = AdManager.getInstance().getWebViewCallback(requestId);
        listener = callback == null ? WebViewCallback.NO_OP : callback;
        initViews();
        loadContent();

    }

    private void loadContent() {
        try {
            // Only URLs beginning with http: or https: load in this page; any other scheme is
            // opened by whatever app handles it, and this page finishes. A null url throws here
            // and is caught below, which skips onPageDone.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
            } else {
                //特殊链接处理
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
            }
            // Fires as soon as loading starts or the external link is launched, not when the page
            // has finished loading.
            listener.onPageDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Downloads requested by the page are not performed here; only the URL is forwarded to the
        // listener.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownload(url);
            }
        });
    }

    private void initViews() {
        findViewById(R.id.jhsdk_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        TextView titleView = (TextView) findViewById(R.id.jhsdk_ad_title);
        titleView.setText(title);
        webView = (ProgressWebView) findViewById(R.id.jhsdk_webview);
        webView.setTitleView(titleView);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView history. Back with no history left sets RESULT_CANCELED and
        // closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //设置了返回BACK键直接返回上一页面，不需要finish该页面,需要初始化结果
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // After finish(), the key event still falls through to super.onKeyDown below.
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface WebViewCallback {

        /**
         * Ignores both events; it is used whenever no callback is registered for the request id.
         */
        WebViewCallback NO_OP = new WebViewCallback() {
            @Override
            public void onPageDone() {

            }

            @Override
            public void onDownload(String url) {

            }
        };

        void onPageDone();

        void onDownload(String url);

    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            webView.stopLoading();
            // Empty HTML replaces the shown page before the view is detached from its parent and
            // destroyed. The null check covers the case where onCreate failed before initViews set
            // the field.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
