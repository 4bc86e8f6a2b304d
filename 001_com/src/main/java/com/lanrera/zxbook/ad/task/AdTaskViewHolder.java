/*
 * Binds an AdTaskViewData by moving its view into the row's container and replacing anything shown
 * there before.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class AdTaskViewHolder extends BaseViewHolder<AdTaskViewData> {

    public AdTaskViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(AdTaskViewData item, int position) {
        // A view may have only one parent, so it is detached from its previous one before addView.
        if (item.view != null && item.view.getParent() != null) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
        ViewGroup container = (ViewGroup) itemView;
        container.removeAllViews();
        container.addView(item.view);
    }
}
