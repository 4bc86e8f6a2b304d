/*
 * Binds one PairItemRow by handing its left and right ShelfBookItem to two BookHolder instances
 * built over the item1 and item2 child views. Each bind reports the row's stat exposure and passes
 * the same position to both. Recycling runs the base class first and then both child holders.
 */
package com.lanrera.zxbook.book.list.e;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class PairItemRowHolder extends BaseViewHolder<PairItemRow> {
    private BookHolder leftItemHolder;
    private BookHolder rightItemHolder;

    public PairItemRowHolder(View itemView) {
        super(itemView);
        leftItemHolder = new BookHolder(itemView.findViewById(R.id.item1));
        rightItemHolder = new BookHolder(itemView.findViewById(R.id.item2));
    }

    @Override
    protected void bindItem(PairItemRow item, int position) {
        item.stat.expose();
        leftItemHolder.bindItem(item.leftItem, position);
        rightItemHolder.bindItem(item.rightItem, position);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        leftItemHolder.onRecycled();
        rightItemHolder.onRecycled();
    }
}
