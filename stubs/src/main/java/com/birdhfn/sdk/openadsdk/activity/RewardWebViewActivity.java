// Stand-in for the Bird ad SDK's RewardWebViewActivity: shows the game page (extra "gameUrl") in
// a WebView.
package com.birdhfn.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RewardWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("gameUrl"));
    }
}
