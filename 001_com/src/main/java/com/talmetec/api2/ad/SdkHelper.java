/*
 * Static helpers for NativeAdImpl: a visibility test that decides exposure, and a deep-link opener
 * that onClick tries first.
 */
package com.talmetec.api2.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.List;

public class SdkHelper {

    /**
     * Returns true only when the probe has a view that is VISIBLE itself, shown together with all
     * its ancestors, and partly on screen according to getGlobalVisibleRect, and that
     * isTooTransparent does not reject. A null probe, or a recycled ExposureView whose view is
     * null, gives false.
     */
    public static boolean isShown(IdentifiedView view) {
        if (null == view || (null != view && null == view.getAdView())) {
            return false;
        }

        View targetView = view.getAdView();
        boolean isVisible = targetView.getVisibility() == View.VISIBLE;
        boolean isShown = targetView.isShown();
        Rect visibleRect = new Rect();
        boolean isVisibleRect = targetView.getGlobalVisibleRect(visibleRect);
        Log.i("APISKHLPER", "isShown enter" + " , isVisible = " + isVisible
                + " , isShown = " + isShown + " , isVisibleRect = " + isVisibleRect);
        if (isVisible && isShown && isVisibleRect) {
            if (SdkHelper.isTooTransparent(targetView)) {
                Log.w("APISKHLPER", "isShown error , target View should not be too transparent");
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Returns false for every view, so this check never rejects a view in isShown.
     */
    public static boolean isTooTransparent(View targetView) {
        return false;
    }

    /**
     * Opens a non-web deep link in whatever app handles it. Empty links, a null context and http
     * or https links return false, so the caller falls back to its normal click handling. The link
     * is started only if queryIntentActivities finds a handler, and any exception also gives
     * false.
     */
    public static boolean openDeepLink(Context context, String deepLink) {
        if (!TextUtils.isEmpty(deepLink) && null != context) {
            if (deepLink.startsWith("http://") || deepLink.startsWith("https://")) {
                return false;
            }

            try {
                Uri uri = Uri.parse(deepLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the context may be an application context rather than
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                if (null != list && !list.isEmpty()) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }
}
