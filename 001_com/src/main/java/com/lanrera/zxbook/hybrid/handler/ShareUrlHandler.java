/*
 * Handles sharing for the web page in two ways. shareInfo forwards the raw JSON to ShareManager.
 * share parses the JSON, opens a platform-picker dialog, and when a platform is chosen builds a
 * ShareInfo, shares it and logs a stats event. At most one dialog is tracked in a field, and
 * onDestroy dismisses it.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformCallback;
import com.lanrera.zxbook.common.share.ShareManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享，包含接收H5传过来的数据分享以及发送数据到H5进行分享
 */
public class ShareUrlHandler extends AbstractHandler {

    /**
     * The last dialog opened by share. It is kept so that a second request is ignored while one is
     * open, and so that onDestroy can close it.
     */
    private ShareDialog shareDialog;

    @HandlerMethod
    public void shareInfo(@ParamName(value = "shareInfo") String shareInfo) {
        Logger2.debug("ShareUrlHandler", "shareInfo: " + shareInfo);
        // The string is handed over unparsed, and ShareManager decides what it contains.
        ShareManager.getInstance().dispatchH5Share(shareInfo);
    }

    @HandlerMethod
    public void share(@ParamName(value = "shareInfo") String shareInfo) {
        final ShareInfoH5 shareInfoH5 = JsonUtil.fromJson(shareInfo, ShareInfoH5.class);
        // Unparsable JSON is only logged; no dialog opens and the page gets nothing back.
        if (shareInfoH5 == null) {
            Logger2.debug("ShareUrlHandler", "share: shareInfoH5 ==null");
            return;
        }

        // A request that arrives while the dialog is visible is dropped, not queued, so dialogs
        // never stack. A dismissed dialog no longer blocks a new one.
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }

        // activity is the host inherited from AbstractHandler.
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(new SharePlatformCallback() {
            @Override
            public void onPlatformSelected(SharePlatform sharePlatform) {
                // The dialog is closed before the share starts, so it is not left on screen behind
                // the share flow.
                shareDialog.dismiss();
                ShareInfo shareInfo = new ShareInfo(sharePlatform);
                shareInfo.setTitle(shareInfoH5.title);
                shareInfo.setText(shareInfoH5.text);
                shareInfo.setTitleUrl(shareInfoH5.titleUrl);
                shareInfo.setImgUrl(shareInfoH5.imgUrl);
                shareInfo.setMark(shareInfoH5.mark);
                ShareManager.getInstance().share(shareInfo);

                // The stats event records the page item id, the chosen platform's enum name and
                // the page type from the same parsed request.
                Map<String, String> map = new HashMap<>();
                map.put("id", shareInfoH5.id);
                map.put("platform", sharePlatform.name());
                map.put("type", shareInfoH5.pageType);
                StatsUtils.onEvent("share_activity", "H5", map);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the host activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public String getHandlerKey() {
        return HANDLER_KEY;
    }

    static final String HANDLER_KEY = "com.lanrera.zxbook.hybrid.handler.ShareUrlHandler";
}
