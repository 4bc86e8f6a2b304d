/*
 * Shows the search history as clickable labels in a LabelLayout limited to three lines. Each bind
 * rebuilds every label, and a tap dispatches CHARGE_TO_SEARCH_HISTORY with the index of that entry
 * in the history list.
 */
package com.lanrera.zxbook.book.search.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.LabelLayout;

public class SearchHistoryViewHolder extends BaseViewHolder<SearchHistoryItem> {
    public SearchHistoryViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        // Set once at construction, since it is a property of the layout rather than of the bound
        // item.
        labelLayout.setMaxLine(3);
    }

    @BindView(R.id.label_layout)
    LabelLayout labelLayout;

    @Override
    protected void bindItem(SearchHistoryItem item, int position) {
        // Clears labels left from a previous bind; without this, a reused holder would pile up
        // duplicates.
        labelLayout.removeAllViews();
        for (int i = 0; i < item.histories.size(); i++) {
            String history = item.histories.get(i);
            // Empty entries are skipped, but i still counts them. For ["a","","b"], tapping "b"
            // dispatches index 2, so the index always matches histories.
            if (!TextUtils.isEmpty(history)) {
                TextView label = labelLayout.createLabel(history, ResourceUtil.getColor3(R.color.color_black_40));
                final int index = i;
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index of the entry in histories is passed in place of the adapter
                        // position.
                        dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_HISTORY, item, index);
                    }
                });
                labelLayout.addLabel(label);
            }
        }
    }
}
