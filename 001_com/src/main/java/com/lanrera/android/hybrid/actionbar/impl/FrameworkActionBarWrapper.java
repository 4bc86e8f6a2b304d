/*
 * Adapts a platform android.app.ActionBar to ActionBarController by forwarding each call to the
 * wrapped bar. The bar is fixed at construction, so every call acts on that one instance.
 */
package com.lanrera.android.hybrid.actionbar.impl;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;

public class FrameworkActionBarWrapper implements ActionBarController {
    private final ActionBar actionBar;

    public FrameworkActionBarWrapper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void setShowHomeEnabled(boolean showHomeEnabled) {
        actionBar.setDisplayShowHomeEnabled(showHomeEnabled);
    }

    @Override
    public void setHomeAsUpEnabled(boolean homeAsUpEnabled) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
    }

    /**
     * The mode value is accepted and dropped, and the wrapped bar is left unchanged.
     */
    @Override
    public void setNavigationMode(int navigationMode) {
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }

    @Override
    public void show() {
        actionBar.show();
    }

    @Override
    public void hide() {
        actionBar.hide();
    }

    @Override
    public void setHomeAsUpIndicator(Drawable drawable) {
        // The framework ActionBar only has setHomeAsUpIndicator from API 18 (JELLY_BEAN_MR2). On
        // older devices the call does nothing, so the default up indicator stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            actionBar.setHomeAsUpIndicator(drawable);
    }
}
