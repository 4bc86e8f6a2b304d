/*
 * Drives the state overlay for a WebView page. onPageStarted shows the overlay and arms a
 * two-minute timeout, and both error callbacks record the failing url. onPageFinished then clears
 * the overlay or shows a refresh or no-network state whose click retries or opens settings.
 * extraFlags bit 1 enables the loading view and bit 2 the failure view. The handler runs on the
 * main looper, and destroy drops pending timeouts.
 */
package com.lanrera.android.hybrid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.log.Logger2;

import java.net.HttpURLConnection;
import java.util.HashSet;

/**
 * 默认的实现
 */
public class HybridWebViewClient extends WebViewClient {
    /**
     * All sixteen low bits set, enabling every overlay behavior.
     */
    public static final int SUPPORT_FLAG_ALL = 65535;

    protected AbsHybrid hybrid;

    /**
     * Bitmask; zero or a negative value turns off overlay and timeout handling entirely.
     */
    private int extraFlags = 65535;

    private HybridExtraView extraView;
    /**
     * Urls reported as failed; an entry is removed when that url starts loading again, and
     * onPageFinished checks it.
     */
    private HashSet<String> failedUrls = new HashSet<>();

    private Handler handler;
    private TimeoutTask timeoutTask;

    public HybridWebViewClient(AbsHybrid hybrid, int extraFlags, boolean showLoadingView) {
        this.hybrid = hybrid;
        this.extraFlags = extraFlags;
        if (showLoadingView) {
            // Without the overlay, extraView stays null, so onPageStarted also skips the timeout.
            this.extraView = hybrid.getHybridExtraView();
        }

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebDebugHelper.appendLog(hybrid.getWebView(), "[<<] " + Uri.decode(url));
        // Returns true for non-native schemes, which stops the WebView loading them itself.
        return this.hybrid.handleUrl(Uri.parse(url).getScheme(), url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 重新打开之后，会试图退出上次的失败的网页
        failedUrls.remove(url);

        // 通过配置参数来处理相应的业务
        if (extraFlags > 0) {
            // removeAllViews drops the overlay left from an earlier load, so the indexOfChild
            // check always finds it missing and adds it again.
            if (extraView != null) {
                // 避免使用视图控制功能
                view.removeAllViews();

                // 增加视图
                if (view.indexOfChild(extraView) < 0) {
                    // Width and height of -1 (match parent) at position 0,0 make the overlay cover
                    // the whole page.
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(-1, -1, 0, 0);
                    view.addView(extraView, params);
                }

                // 监听事件，不让同级控件的事件处理拦截
                extraView.setOnClickListener(new View.OnClickListener() {
                    // This also replaces any retry listener left by a previous failed load.
                    @Override
                    public void onClick(View v) {

                    }
                });

                // With flags 2 the overlay is added but kept hidden; with 65535 it shows the
                // loading state.
                if ((extraFlags & 1) > 0) {
                    extraView.setVisibility(View.VISIBLE);
                    extraView.showLoading();
                } else {
                    // 默认隐藏-由其它的控件去显示
                    extraView.setVisibility(View.GONE);
                }

                // 延长之后才显示超时
                handler.removeCallbacksAndMessages(null);
                // One task is reused and its url updated. Earlier callbacks are removed first, so
                // only the latest load is timed, after 120 000 ms.
                if (timeoutTask == null) {
                    timeoutTask = new TimeoutTask(url);
                }
                timeoutTask.url = url;
                handler.postDelayed(timeoutTask, 120 * 1000);
            }
        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {

        // 移除所有消息
        if (handler != null) {
            // A finished page cancels its pending timeout.
            handler.removeCallbacksAndMessages(null);
        }

        // True unless this url reported an error since its last start.
        boolean isReloadSuccess = !failedUrls.contains(url);

        if (isReloadSuccess) {
            // onPageLoaded is a hook for subclasses and runs only on success.
            onPageLoaded(view, url);
        }

        if (extraFlags > 0) {
            // 状态判斷
            if (isReloadSuccess || (extraFlags & 2) == 0) {
                // The overlay is removed on success, or on failure when bit 2 is off. With flags
                // 1, for example, a failed page is left without the overlay.
                view.removeAllViews();
            } else {
                if (extraView != null) {
                    extraView.setVisibility(View.VISIBLE);
                    // Connectivity picks the state at finish time; the click checks again,
                    // reloading when connected and otherwise opening system settings.
                    if (NetworkUtil.isNetworkConnected(view.getContext())) {
                        extraView.showRefresh();
                    } else {
                        extraView.showNoNetwork();
                    }
                    extraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtil.isNetworkConnected(view.getContext())) {
                                view.reload();
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                hybrid.getActivity().startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger2.error("HybridWebViewClient", "onReceivedError" + "-" + errorCode + "-" + description + "-" + failingUrl);
        // Both error callbacks record the url, but only an entry equal to the finished page's url
        // changes onPageFinished.
        failedUrls.add(failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // 只有6.0以上的才能处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The WebResourceRequest callback's url and error accessors are used only on API 23
            // and up.
            Uri uri = request.getUrl();
            String failingUrl = uri.toString();
            Logger2.error("HybridWebViewClient", "onReceivedError" + "-" + error.getErrorCode() + "-" + error.getDescription() + "-" + failingUrl);

            failedUrls.add(failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Defers to the default WebViewClient handling, which cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    // 页面加载完成
    public void onPageLoaded(WebView view, String url) {
    }

    /**
     * Removes pending timeouts and drops the handler.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            timeoutTask = null;
        }
    }

    /**
     * Runs on the main looper 120 seconds after a page starts, unless a finish or a newer start
     * cancels it.
     */
    class TimeoutTask implements Runnable {

        private String url;

        public TimeoutTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // A page below 100 percent progress is recorded as failed with HTTP 408, then its
            // loading is stopped.
            if (hybrid.getWebView().getProgress() < 100) {
                onReceivedError(hybrid.getWebView(), HttpURLConnection.HTTP_CLIENT_TIMEOUT, "time out ", this.url);
                hybrid.getWebView().stopLoading();
            }

            // Clears any other queued run of this same task.
            handler.removeCallbacks(this);
        }
    }
}
