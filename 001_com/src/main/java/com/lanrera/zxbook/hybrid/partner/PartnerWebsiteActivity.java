/*
 * Shows a partner web page inside a HybridFragment driven by PartnerHybrid, optionally appending a
 * user token to the URL first. start packs the URL, title and two flags into the intent, and
 * initViews reads them back. initViews then either loads the page at once or asks
 * PartnerTokenFetcher for a token and loads the page from onTokenReady. On destroy the activity
 * cancels any pending fetch and tells PartnerWebsiteStateHelper listeners that the page is
 * finished.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class PartnerWebsiteActivity extends SwipeBackActivity implements PartnerTokenFetcher.TokenCallback {
    private CommonTitleView titleView;
    private boolean refreshEnabled;
    private boolean needToken;
    private String url;
    private String title;
    private PartnerTokenFetcher tokenFetcher;

    public static void start(Context context, String url, String title, boolean refreshEnabled, boolean needToken) {
        Intent intent = new Intent(context, PartnerWebsiteActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnabled);
        intent.putExtra("intent_need_token", needToken);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_webview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadIntentExtras();
        titleView = findViewById(R.id.ctv_title);
        // An empty or missing title hides the title bar instead of showing a blank one.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTitle(title);
        }
        // When a token is needed the fragment is not created here; onTokenReady loads it once the
        // fetch succeeds or fails.
        if (needToken) {
            tokenFetcher = new PartnerTokenFetcher(this);
            tokenFetcher.fetchToken(this, url);
        } else {
            loadWebFragment();
        }
    }

    @Override
    public void onTokenReady(String url) {
        this.url = url;
        loadWebFragment();
    }

    private void loadIntentExtras() {
        url = getIntent().getStringExtra("intent_url");
        title = getIntent().getStringExtra("intent_title");
        // Missing extras fall back to refresh enabled and no token.
        refreshEnabled = getIntent().getBooleanExtra("intent_refresh_enable", true);
        needToken = getIntent().getBooleanExtra("intent_need_token", false);
    }

    private void loadWebFragment() {
        HybridFragment fragment = HybridFragment.newInstance(new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(refreshEnabled)
                .setShowLoadingView(true)
                .setSupportFlag(65535)
                .setHybridClassName(PartnerHybrid.class.getName())
                .create());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        // Clicks on the title view's back control reload the page through the fragment rather than
        // closing the activity.
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.refreshContent();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger2.debug(TAG, "onDestroy() called");
        // Releasing the fetcher disposes the request, so onTokenReady cannot run on a destroyed
        // activity.
        if (tokenFetcher != null) {
            tokenFetcher.release();
            tokenFetcher = null;
        }
        // Listeners always receive true, together with the URL as last set, which may include the
        // token.
        PartnerWebsiteStateHelper.getInstance().notifyWebsiteFinished(url, true);
        super.onDestroy();
    }

    @Override
    public void onSwipeBackDone() {
    }
}
