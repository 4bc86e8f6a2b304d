/*
 * Hosts a partner web page in a HybridFragment. start puts the URL in the intent extra intent_url.
 * onInit reads that extra back before it builds the fragment, so the URL has to be loaded first or
 * the fragment gets null.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

/**
 * 合作商网站远程进程页面
 */
public class PartnerWebsiteRemoteProcessActivity extends SwipeBackActivity {

    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PartnerWebsiteRemoteProcessActivity.class);
        intent.putExtra("intent_url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_remote_process_webview;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        loadUrlFromIntent();
        showPartnerFragment();
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        // A launch without the extra leaves url null, and the null is passed on as it is.
        url = intent.getStringExtra("intent_url");
    }

    private void showPartnerFragment() {
        // The page is built without pull-to-refresh, with a loading view, and with PartnerHybrid
        // named as its hybrid class.
        Bundle args = new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(false)
                .setShowLoadingView(true)
                .setSupportFlag(65535)
                .setHybridClassName(PartnerHybrid.class.getName())
                .create();
        HybridFragment hybridFragment = HybridFragment.newInstance(args);
        // Replacing the content of fl_content keeps a single fragment in that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, hybridFragment).commit();
    }

    @Override
    public void onReleaseResources() {

    }
}
