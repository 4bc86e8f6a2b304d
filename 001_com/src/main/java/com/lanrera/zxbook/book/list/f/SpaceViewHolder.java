/*
 * Turns a SpaceItemModel into a blank gap: each bind gives the view new layout params with the
 * model's width and height, for example a distance_8 width and a MATCH_PARENT height.
 */
package com.lanrera.zxbook.book.list.f;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class SpaceViewHolder extends BaseViewHolder<SpaceItemModel> {
    private View container;

    public SpaceViewHolder(View itemView) {
        super(itemView);
        container = itemView;
    }

    @Override
    protected void bindItem(SpaceItemModel item, int position) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item.width, item.height);
        container.setLayoutParams(layoutParams);
    }
}
