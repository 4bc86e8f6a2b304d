/*
 * Common set of action bar operations, so callers can drive either the support or the framework
 * bar through one type.
 */
package com.lanrera.android.hybrid.actionbar.impl;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public interface ActionBarController {
    void setShowHomeEnabled(boolean showHomeEnabled);

    void setHomeAsUpEnabled(boolean homeAsUpEnabled);

    /**
     * Both wrappers shown accept this call and forward nothing to the bar.
     */
    void setNavigationMode(int navigationMode);

    void setHomeButtonEnabled(boolean enabled);

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void setBackgroundDrawable(@Nullable Drawable d);

    void show();

    void hide();

    void setHomeAsUpIndicator(Drawable drawable);
}
