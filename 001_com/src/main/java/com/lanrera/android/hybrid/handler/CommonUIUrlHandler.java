/*
 * Applies display changes on request, at once and without keeping state, so a later call overrides
 * an earlier one. Scroll bars and child views are changed on the webView. Status-bar and
 * navigation-bar looks are changed on the activity window, partly through UiUtils.
 */
package com.lanrera.android.hybrid.handler;

import android.graphics.Color;
import android.view.WindowManager;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.utils.UiUtils;

public class CommonUIUrlHandler extends AbstractHandler {

    @HandlerMethod
    public void showScrollBar(@ParamName(value = "show") boolean show) {
        // One flag turns both the horizontal and the vertical bars on or off together.
        webView.setHorizontalScrollBarEnabled(show);
        webView.setVerticalScrollBarEnabled(show);
    }

    @HandlerMethod
    public void setDarkStatusBar(@ParamName(value = "on") boolean dark) {
        UiUtils.setStatusBarDark(activity, dark);
    }

    @HandlerMethod
    public void showStatusBar(@ParamName(value = "on") boolean show) {
        // FLAG_FULLSCREEN hides the status bar, so show=false adds the flag and show=true clears
        // it to bring the bar back.
        if (!show) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @HandlerMethod
    public void dismissLoadingProgress() {
        // Removes every child view the WebView holds, so anything shown as a child of it
        // disappears.
        webView.removeAllViews();
    }

    @HandlerMethod
    public void setNavigationColor(@ParamName(value = "color") String color) {
        try {
            // An unparsable color string is caught and ignored, leaving the navigation bar
            // unchanged.
            int startColor = Color.parseColor(color);
            UiUtils.setNavigationBarColor(activity, startColor);
        } catch (Exception e) {
        }
    }

    @HandlerMethod
    public void setDarkNavigationIcon(@ParamName(value = "dark") boolean dark) {
        UiUtils.setNavigationBarIconDark(activity, dark);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler";
    }
}
