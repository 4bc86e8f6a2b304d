/*
 * Draws an exact author suggestion: it records an exposure through the item's stat record, shows
 * the author with the query highlighted, and dispatches CHARGE_TO_SEARCH_SUGGEST on tap.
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
import com.lanrera.zxbook.book.search.items.BookSuggestItem;

public class SearchSuggestAuthorExactHolder extends BaseViewHolder<BookSuggestItem> {
    public SearchSuggestAuthorExactHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void bindItem(BookSuggestItem item, int position) {
        // The stat record is null for items built from a home-page bean, because only
        // HotwordBean.getItem sets one, so the null check is needed.
        StatItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            // Runs on every bind, so a row scrolled back into view calls expose again.
            itemInfo.expose();
        }

        // Requires item.keyword to be non-null, as set by HotwordBean.getItem, or highlighting
        // throws.
        tvName.setText(item.getSpannedText());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
