/*
 * Lets callers restyle the activity's action bar through methods tagged @HandlerMethod.
 * setActivity builds an ActionBarController for the attached activity using ActionBarProvider, and
 * every other method works on that controller. Each method returns without doing anything until
 * setActivity has run, and also if the provider returned null. Color arguments go through
 * Color.parseColor, so they take forms such as "#RRGGBB" or "#AARRGGBB". A string that fails to
 * parse is caught and ignored, leaving the bar as it was.
 */
package com.lanrera.android.hybrid.handler;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lanrera.android.hybrid.R;
import com.lanrera.android.hybrid.actionbar.ActionBarProvider;
import com.lanrera.android.hybrid.actionbar.impl.ActionBarController;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;

/**
 * 用于处理针对 ActionBar 的操作。
 */

public class ActionBarUrlHandler extends AbstractHandler {

    /**
     * Set only in setActivity and null until then, which is why every method checks it first.
     */
    private ActionBarController actionBar;

    /**
     * 该方法用于设置 ActionBar 的标题
     */
    @HandlerMethod
    public void setActionBarTitle(@ParamName(value = "title") String mTitle) {
        if (actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    @HandlerMethod
    public void setActionBarSubTitle(@ParamName(value = "subTitle") String mSubTitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(mSubTitle);
        }
    }

    @HandlerMethod
    public void setActionBarColor(@ParamName(value = "color") String color) {
        if (actionBar != null) {
            try {
                // For example "#FF0000" gives an opaque red background. Any exception from parsing
                // or from the controller is swallowed by the catch below.
                ColorDrawable cd = new ColorDrawable(Color.parseColor(color));
                actionBar.setBackgroundDrawable(cd);
            } catch (Exception e) {
            }
        }
    }

    @HandlerMethod
    @Deprecated
    public void setTitleTextColor(@ParamName(value = "color") String color) {
        if (actionBar != null) {
            try {
                int startColor = Color.parseColor(color);
                actionBar.setNavigationMode(startColor);
                Drawable upArrow = activity.getResources().getDrawable(R.drawable.compaign_ic_back_dark);
                // LightingColorFilter(0, c) multiplies each color channel by zero and then adds c.
                // The back arrow is therefore drawn as a flat silhouette in the given color,
                // whatever its own colors were.
                upArrow.setColorFilter(new LightingColorFilter(0, startColor));
                actionBar.setHomeAsUpIndicator(upArrow);
            } catch (Exception e) {
            }
        }
    }

    @HandlerMethod
    public void setContentColor(@ParamName(value = "color") String color) {
        if (actionBar != null) {
            try {
                int startColor = Color.parseColor(color);
                actionBar.setNavigationMode(startColor);
                // Same steps as setTitleTextColor: the parsed color goes to setNavigationMode and
                // also tints the back-arrow drawable.
                Drawable upArrow = activity.getResources().getDrawable(R.drawable.compaign_ic_back_dark);
                upArrow.setColorFilter(new LightingColorFilter(0, startColor));
                actionBar.setHomeAsUpIndicator(upArrow);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        // super.setActivity runs first so that this.activity is already set when the controller is
        // built from it.
        actionBar = ActionBarProvider.createActionBar(this.activity);
    }

    @Override
    public final String getHandlerKey() {
        // The method is final, so subclasses cannot return a different key.
        return "com.lanrera.zxbook.common.hybrid.handler.ActionBarUrlHandler";
    }
}
