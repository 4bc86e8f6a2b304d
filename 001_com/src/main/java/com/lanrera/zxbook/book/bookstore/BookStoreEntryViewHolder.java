/*
 * Binds an EntryItem to a single text row, reports its exposure once, and forwards clicks with the
 * CHARGE_TO_BOOK_STORE_ENTRY_ITEM action.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class BookStoreEntryViewHolder extends BaseViewHolder<EntryItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    public BookStoreEntryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(EntryItem item, int position) {
        // The flag on the item's stat stops repeat reports when the holder is rebound; the
        // exposure carries id 0 because an entry has no id.
        if (item.stat != null && !item.stat.exposed) {
            StatsUtils.reportItemExposedAt(item.stat, position, item.title, 0L);
            item.stat.exposed = true;
        }
        tvName.setText(item.title);
        // The first entry gets the hot-sale background and every other position gets the end
        // background, so the choice depends only on position.
        itemView.setBackgroundResource(position == 0 ? R.drawable.bg_bookstore_entry_hotsale : R.drawable.bg_bookstore_entry_end);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_STORE_ENTRY_ITEM, item, position);
            }
        });
    }
}
