/*
 * Holds a placeholder row that shows nothing; bind sets no views and installs no listeners.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.search.items.PlaceholderItem;

public class BlankViewHolder extends BaseViewHolder<PlaceholderItem> {
    public BlankViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(PlaceholderItem data, int position) {
    }
}
