/*
 * Full-screen activity that shows the page named by the intent_url extra in a WebView driven by a
 * HybridController. BaseActivity.onCreate inflates the layout and runs initViews, which starts the
 * controller with no action bar and no built-in loading view; this class's onCreate then adds
 * immersive and display-cutout window settings. The activity's resume, pause, result and destroy
 * callbacks are forwarded to the controller, and opening and closing use fade transitions.
 */
package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.HybridController;
import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

/**
 * 用于展示沉浸式webview的活动
 */
public class FullWebViewActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private HybridController bridge;
    private WebPImageView loadingView;

    public static void start(Context context, String url) {
        // Launches with the URL under intent_url, the key initViews reads back.
        Intent systemSettingIntent = new Intent(context, FullWebViewActivity.class);
        systemSettingIntent.putExtra("intent_url", url);
        context.startActivity(systemSettingIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_full_webview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_open_fade, 0);
        // The new flags are ORed into the current visibility so flags already set are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(uiOptions
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // From Android P on, content is allowed to lay out into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptionsAfter = decorView.getSystemUiVisibility();
            uiOptionsAfter |= 0x80;
            decorView.setSystemUiVisibility(uiOptionsAfter);
        }


    }

    @Override
    public boolean isLightStatusBar() {
        // Passed to StatusBarUtils in BaseActivity.onCreate as the light-status-bar setting.
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingView = findViewById(R.id.wiv_loading);
        ImageUtils.loadWebpResource(loadingView, R.drawable.loading_webp, false);
        url = getIntent().getStringExtra("intent_url");
        webView = findViewById(R.id.web_container);
        // Colour 0 is fully transparent, so what lies behind the WebView shows until the page
        // draws.
        webView.setBackgroundColor(0);
        Bundle bundle = new BundleBuilder()
                .setUrl(url)
                .setSetActionBar(false)
                .setShowLoadingView(false)
                .create();
        // The controller is assigned only when create() returns a bundle; all the lifecycle
        // methods below use it.
        if (bundle != null) {
            bridge = new HybridController(this, webView);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            bridge.start(intent);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade-out replaces the default exit animation.
        overridePendingTransition(0, R.anim.activity_close_fade);
    }

    @Override
    public void onResume() {
        super.onResume();
        bridge.resume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        bridge.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bridge.destroy();
        super.onDestroy();
    }
}
