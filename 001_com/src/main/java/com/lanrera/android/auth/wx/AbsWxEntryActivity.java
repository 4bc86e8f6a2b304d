/*
 * Receives callback intents from the WeChat open SDK and forwards requests and responses to the
 * WxAuthority singleton, then closes. onCreate and onNewIntent both go through handleIntent, where
 * the SDK dispatches to onReq or onResp.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 继承此类，实现wx登录回调
 */
@Keep
public class AbsWxEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest callback
        // rather than the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent intent) {
        // A fresh IWXAPI is built for each intent using the singleton's app id, which must already
        // be set.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WxAuthority.getInstance().getAppId());
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WxAuthority.getInstance().onRequest(req);
        // The activity finishes right after forwarding, so it never stays on screen.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WxAuthority.getInstance().onResponse(resp);
        finish();
    }
}
