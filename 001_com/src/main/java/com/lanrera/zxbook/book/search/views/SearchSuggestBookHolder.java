/*
 * Draws an exact book suggestion: it exposes the stat record, loads the cover with rounded
 * corners, shows the book keyword with the query highlighted, and dispatches
 * CHARGE_TO_SEARCH_SUGGEST with the bound position on tap.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.search.items.ExactBookSuggestItem;

public class SearchSuggestBookHolder extends BaseViewHolder<ExactBookSuggestItem> {
    public SearchSuggestBookHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.iv_book)
    ImageView mIvBook;

    @Override
    protected void bindItem(ExactBookSuggestItem item, int position) {
        // Reads the stat field that HotwordBean fills for exact-book items; it stays null for
        // items made with the no-argument constructor.
        StatItemInfo itemInfo = item.stat;
        if (itemInfo != null) {
            itemInfo.expose();
        }

        // Loads coverUrl into the reused ImageView with corner radius argument 4.
        ImageUtils.loadUrlWithRadius(itemView.getContext(), mIvBook, item.coverUrl, 4);
        // query must be non-null for highlighting; the no-argument constructor leaves it unset.
        tvName.setText(item.getSpannedText());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
