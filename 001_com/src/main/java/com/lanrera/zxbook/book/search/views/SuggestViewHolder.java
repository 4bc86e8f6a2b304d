/*
 * Binds the deprecated SuggestItem as plain text without highlighting, and dispatches
 * CHARGE_TO_SEARCH_SUGGEST with the item and bound position on tap.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SuggestItem;

public class SuggestViewHolder extends BaseViewHolder<SuggestItem> {
    public SuggestViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void bindItem(SuggestItem item, int position) {
        // Sets the raw text, so no part of the query is coloured.
        tvName.setText(item.text);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_SUGGEST,item,position);
            }
        });
    }
}
