/*
 * Renders a SpaceData item as a full-width spacer with the item's height and padding and an
 * optional coloured fill.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

public class SpaceViewHolder extends BaseViewHolder<SpaceData> {
    FrameLayout container;
    View emptyView;

    public SpaceViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.fl_contain);
        emptyView = itemView.findViewById(R.id.empty_view);
    }

    @Override
    protected void bindItem(SpaceData item, int index) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height);
        container.setLayoutParams(params);
        // Integer.MAX_VALUE marks "no colour": the fill view is hidden instead of painted.
        if (item.color != Integer.MAX_VALUE) {
            emptyView.setBackgroundColor(item.color);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        container.setPadding(item.paddingLeft, item.paddingTop, item.paddingRight, item.paddingBottom);
    }
}
