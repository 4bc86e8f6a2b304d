/*
 * Shows a tab's name, marks it selected, and reports taps as item clicks.
 */
package com.lanrera.zxbook.book.list.rank;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class TabViewHolder extends BaseViewHolder<TabItem> {

    private final TextView nameView;

    public TabViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_tab_name);
    }

    @Override
    protected void bindItem(TabItem item, int position) {
        nameView.setText(item.name);
        nameView.setSelected(item.selected);
        // The listener is set again on each bind, so a tap reports the item and position of the
        // latest bind; RankTabsViewHolder selects the tab at that position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
            }
        });
    }
}
