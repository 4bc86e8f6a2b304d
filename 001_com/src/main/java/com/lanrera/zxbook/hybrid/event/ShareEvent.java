/*
 * Listens to ShareManager and reports each share outcome to the hybrid layer. onComplete maps to
 * result true, while onError and onCancel both map to false. All three go through callback, which
 * builds a JSON object holding the share's mark and the result.
 */
package com.lanrera.zxbook.hybrid.event;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.share.ShareActionListener;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareManager;

public class ShareEvent extends EventBase implements ShareActionListener {

    public ShareEvent(){
        Logger2.debug("ShareEvent","ShareEvent: ");
        ShareManager.getInstance().addListener(this);
    }

    @Override
    public void onComplete(ShareInfo shareInfo) {
        callback(shareInfo, true);
    }

    @Override
    public void onError(ShareInfo shareInfo, Throwable throwable) {
        callback(shareInfo, false);
    }

    @Override
    public void onCancel(ShareInfo shareInfo) {
        callback(shareInfo, false);
    }

    /**
     * Builds {mark, result}. A null or empty mark is sent as an empty string, so the page always
     * gets a string field; for example, a cancelled share with no mark gives {"mark": "",
     * "result": false}.
     */
    private void callback(ShareInfo shareInfo, boolean shareResult) {
        Logger2.debug("ShareEvent"," result = " + shareResult + "\n" + shareInfo.toString());
        JsonObject params = new JsonObject();
        params.addProperty("mark", !TextUtils.isEmpty(shareInfo.getMark()) ? shareInfo.getMark() : "");
        params.addProperty("result", shareResult);
        onEvent(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().removeListener(this);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.ShareEvent";
    }
}
