/*
 * Wraps a rendered SDK ad view with the base renderer's wrapInInteractionDialog and exposes the
 * result as the root view; no content binding is done.
 */
package com.lanrera.android.bytedance.interaction;

import android.content.Context;
import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;

public class ExpressViewBinder extends FeedAdViewRenderer<View> {

    public ExpressViewBinder(Context context, View contentView){
        this.context = context;
        rootView = wrapInInteractionDialog(contentView);
    }
    @Override
    protected void bindContent(View rootView, View contentView, AdListener listener) {

    }
}
