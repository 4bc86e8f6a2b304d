/*
 * Adapts the shared hybrid web container for partner pages. It installs a loading view as the
 * extra view, and it makes both the hardware back key on the WebView and the activity's back press
 * move back through the page history first. Only when the WebView has no history left does back
 * fall through, either to the key's default handling or to the activity.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.hybrid.HybridLoadingView;

public class PartnerHybrid extends AbsHybrid {

    public PartnerHybrid(Activity activity, WebView webView) {
        super(activity, webView, null);
        Logger2.debug("PartnerHybrid", "PartnerHybrid init");
    }

    @Override
    public void configWebView(int flags, boolean fireEvent, boolean showLoading) {
        super.configWebView(flags, fireEvent, showLoading);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                /*
                 * 响应物理back键，如果可以back则在web中回退，否则退出Activity
                 */
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Acting only on ACTION_UP handles each press once. Returning false when there
                    // is no history lets the key reach the activity's normal back handling.
                    return goBackInWebView();
                }
                return false;
            }
        });
    }

    private boolean goBackInWebView() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    protected HybridExtraView createExtraView(Context context) {
        return new HybridLoadingView(context);
    }

    @Override
    public void onBackPressed() {
        if (!goBackInWebView()) {
            mActivity.onBackPressed();
        }
    }

}
