/*
 * Binds a header row that shows the number of search results by formatting item.count into the
 * search_count string.
 */
package com.lanrera.zxbook.book.search.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.search.items.SearchCountItem;

public class CountViewHolder extends BaseViewHolder<SearchCountItem> {
    TextView titleView;

    public CountViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void bind(SearchCountItem item, int position) {
        Context context = itemView.getContext();
        // getString with an argument fills the resource's format placeholder, so the string needs
        // one that matches count's type.
        titleView.setText(context.getString(R.string.search_count, item.count));
    }
}
