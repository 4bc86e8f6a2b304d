/*
 * Binds a book-info row showing author and description; super.bind records an exposure, and a tap
 * is reported as ACTION_ITEM_CLICK to the click listener if one is set.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.BookInfoItem;

public class AuthorViewHolder extends ItemStatViewHolder<BookInfoItem> {

    private final TextView authorView;
    private final TextView descView;

    public AuthorViewHolder(View itemView) {
        super(itemView);

        authorView = (TextView) findViewById(R.id.tv_author);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    protected void bind(final BookInfoItem item, final int position) {
        super.bind(item, position);
        authorView.setText(item.author);
        descView.setText(item.desc);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is fetched at tap time, not bind time, so one set after binding is
                // still used; with none, the tap is ignored.
                ItemClickListener listener = getClickListener();
                if (listener != null) {
                    listener.onItemAction(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
                }
            }
        });

    }


}
