/*
 * Receives WeChat SDK callbacks. Each delivered intent, first or new, is passed to an IWXAPI built
 * with WxAuthority's current app id, and the SDK calls back onReq or onResp on this activity. Both
 * callbacks hand the object to the WxAuthority singleton and then finish, so the activity lasts
 * for a single dispatch.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 处理微信回调的Activity
 */
public class WxAuthBaseActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent intent) {
        WxAuthority authority = WxAuthority.getInstance();
        IWXAPI api = WXAPIFactory.createWXAPI(this, authority.getAppId());
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WxAuthority.getInstance().onRequest(baseReq);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WxAuthority.getInstance().onResponse(baseResp);
        finish();
    }
}
