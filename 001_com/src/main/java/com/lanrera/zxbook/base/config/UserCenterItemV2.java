package com.lanrera.zxbook.base.config;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lanrera.android.util.AppHelper;

@Keep
public class UserCenterItemV2 {
    public String title;
    public String summary;
    public String guide;
    public String guideV2;
    public String guideColor;
    public String guideColorV2;
    public String iconUrlV6;
    @Deprecated
    public String iconUrl;
    // Shown only between these server times (ms)
    public long startTime;
    public long endTime;
    // Red-point key and the small tip text of the entry
    public String key;
    public String tips;
    public Data data;

    @Keep
    public static class Data {

        public String pkg;
        public String action;
        public String uri;

        /**
         * When pkg is empty, the intent is pinned to this app's own package, so it never resolves
         * to another app unless pkg names one.
         */
        public Intent getIntent() {
            Intent intent = new Intent(action);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            } else {
                intent.setPackage(AppHelper.getContext().getPackageName());
            }
            // If uri is null, the intent carries no data, only the action and the package.
            if (null != uri) {
                Uri parsed = Uri.parse(uri);
                // the app's own scheme is routed to this package as authority
                intent.setData(parsed != null && "lanrera".equals(parsed.getScheme())
                        ? parsed.buildUpon().authority(AppHelper.getContext().getPackageName()).build() : parsed);
            }
            return intent;
        }
    }
}
