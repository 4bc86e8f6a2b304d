/*
 * Binds a search book row whose whole-row tap opens the item's link and reports the click to the
 * listener.
 */
package com.lanrera.zxbook.book.search.views;

import android.net.Uri;
import android.view.View;

import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchItem;
import com.lanrera.zxbook.common.router.UriRouter;

/**
 * View Holder for common book item
 */
public class ActionBookViewHolder extends BookItemViewHolder<SearchItem> {
    public ActionBookViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(SearchItem data, int position) {
        super.bind(data, position);
        // Replaces the row listener the base constructor installed, so a row tap here routes to
        // linkUrl and dispatches ACTION_ITEM_CLICK instead of running the base onClick; item was
        // set by super.bind just above.
        itemView.setOnClickListener((view) -> {
            UriRouter.route(view.getContext(), Uri.parse(item.linkUrl));
            dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, data, position);
        });
    }

}
