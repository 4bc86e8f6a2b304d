/*
 * Handles requests the WeChat SDK passes to the ShareSDK handler activity. A get-message request
 * reopens the app through its launcher intent, and a show-message request carrying an app-extend
 * object shows that object's extInfo as a short toast.
 */
package com.lanrera.cbook.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.lanrera.android.log.Logger2;

public class SSDKWXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Logger2.debug("SSDKWXEntryActivity", "onGetMessageFromWXReq: ");
        // A null message is ignored; otherwise the app is brought up through its own launcher
        // intent.
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        Logger2.debug("SSDKWXEntryActivity", "onShowMessageFromWXReq: ");
        // Any other media type, or a missing message, is ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
