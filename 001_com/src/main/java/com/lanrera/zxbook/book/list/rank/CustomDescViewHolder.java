/*
 * Shows a RankSection as a subtitle plus up to eight fixed book slots. Each slot is a nested
 * RankItemViewHolder, created once over a child view. bindItem fills the first slots with books in
 * order and hides the rest. onRecycled passes recycling on to every slot.
 */
package com.lanrera.zxbook.book.list.rank;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CustomDescViewHolder extends BaseViewHolder<RankSection> {

    private TextView descView;
    private List<RankItemViewHolder> rankItems = new ArrayList<>();

    public CustomDescViewHolder(View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.tv_custom_desc);
        // Slot order sets rank order: books.get(i) goes to the slot added i-th, so the first slot
        // gets the gold style.
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item1)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item2)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item3)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item4)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item5)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item6)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item7)));
        rankItems.add(new RankItemViewHolder(itemView.findViewById(R.id.item8)));
    }

    @Override
    protected void bindItem(RankSection item, int position) {
        item.statistics.expose();
        // A null or empty subtitle clears descView's text.
        if (!TextUtils.isEmpty(item.subtitle)) {
            descView.setText(item.subtitle);
        } else {
            descView.setText("");
        }
        // Books past the eighth are not shown; e.g. 5 books fill slots 0–4 and hide 5–7, while 10
        // books fill all 8.
        int length = item.books.size();
        for (int i = 0, n = rankItems.size(); i < n; i++) {
            if (i < length) {
                rankItems.get(i).itemView.setVisibility(View.VISIBLE);
                // The nested holder's bindItem is called directly with the slot index as position,
                // which drives its TOP n label and medal colors.
                rankItems.get(i).bindItem(item.books.get(i), i);
            } else {
                rankItems.get(i).itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        for (RankItemViewHolder vh : rankItems) {
            vh.onRecycled();
        }
    }
}
