/*
 * Shows a list item through ShelfHolder in compact mode, set once in the constructor; bindItem
 * adds nothing beyond the parent's binding.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.book.list.e.ShelfHolder;
import com.lanrera.zxbook.book.search.items.ListItem;

public class SearchMoreViewHolder extends ShelfHolder<ListItem> {

    public SearchMoreViewHolder(View itemView) {
        super(itemView);
        setCompact(true);
    }

    @Override
    protected void bindItem(ListItem item, int position) {
        super.bindItem(item, position);
    }
}
