/*
 * Lists the action bar operations the hybrid layer uses, so one type can drive either a support or
 * a framework action bar. It also lets a web page open a menu and get its outcome back through a
 * web callback.
 */
package com.lanrera.android.hybrid.support.theme.actionbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;

@Keep
public interface IActionBar {

    void show();

    void hide();

    void setBackgroundDrawable(@Nullable Drawable d);

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void setDisplayShowHomeEnabled(boolean showHome);

    void setHomeButtonEnabled(boolean enableHome);

    void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    void setHomeAsUpIndicator(Drawable homeAsUpIndicator);

    void setTitleTextColor(int titleTextColor);

    void hideMenu();

    /**
     * 弹出Menu
     *
     * @param params   菜单参数
     * @param callback WebKit回调
     */
    void showMenu(String params, @CallBack HandlerMethodInfo.InvokeWebCallback callback);
}
