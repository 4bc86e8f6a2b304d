/*
 * Draws a word suggestion: it exposes the stat record when one is present, shows the word with the
 * query highlighted in red, and dispatches CHARGE_TO_SEARCH_SUGGEST on tap.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.search.items.WordSuggestItem;

public class SearchSuggestWordHolder extends BaseViewHolder<WordSuggestItem> {
    public SearchSuggestWordHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void bindItem(WordSuggestItem item, int position) {
        // Null for items built from a home-page bean, since only HotwordBean.getItem attaches a
        // stat record.
        StatItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            itemInfo.expose();
        }

        // Throws if keyword is null, which is the case for items made by the bean constructor
        // until keyword is set.
        tvName.setText(item.getSpannedText());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
