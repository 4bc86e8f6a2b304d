/*
 * Splits WeChat SDK callbacks by type. Share responses go to SSDKWXEntryActivity and this activity
 * finishes, while every other response, and every request, goes to the auth base class.
 */
package com.lanrera.cbook.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.lanrera.android.auth.wx.WxAuthBaseActivity;
import com.lanrera.android.log.Logger2;

public class WXEntryActivity extends WxAuthBaseActivity {
    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Logger2.debug("WXEntryActivity", "onReq: ");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.debug("WXEntryActivity", "onResp: ");
        if (baseResp instanceof SendMessageToWX.Resp) {
            Intent intent = new Intent(this, SSDKWXEntryActivity.class);
            // Copies all extras of the intent that started this activity into the forwarded one.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        } else {
            super.onResp(baseResp);
        }
    }
}
