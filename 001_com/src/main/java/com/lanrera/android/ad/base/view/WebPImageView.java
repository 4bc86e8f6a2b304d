/*
 * Image view built on AppCompatImageView, in which the one- and two-argument constructors pass
 * along to the three-argument one with a null attribute set and a default style of 0. Its detach
 * handling only calls the parent.
 */
package com.lanrera.android.ad.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class WebPImageView extends AppCompatImageView {

    public WebPImageView(Context context) {
        this(context, null);
    }

    public WebPImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebPImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
