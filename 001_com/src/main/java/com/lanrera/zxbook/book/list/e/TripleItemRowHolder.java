/*
 * Binds one TripleItemRow by handing its three RankBookItem values to three RankBookHolder
 * instances built over the item1, item2 and item3 child views. Each bind reports the row's stat
 * exposure first, then binds left, middle and right with the same adapter position. onRecycled
 * runs the base class and then forwards to all three child holders in the same left-to-right
 * order.
 */
package com.lanrera.zxbook.book.list.e;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class TripleItemRowHolder extends BaseViewHolder<TripleItemRow> {
    private RankBookHolder leftItemHolder;
    private RankBookHolder middleItemHolder;
    private RankBookHolder rightItemHolder;

    public TripleItemRowHolder(View itemView) {
        super(itemView);
        leftItemHolder = new RankBookHolder(itemView.findViewById(R.id.item1));
        middleItemHolder = new RankBookHolder(itemView.findViewById(R.id.item2));
        rightItemHolder = new RankBookHolder(itemView.findViewById(R.id.item3));
    }

    @Override
    protected void bindItem(TripleItemRow item, int position) {
        item.stat.expose();
        leftItemHolder.bindItem(item.leftItem, position);
        middleItemHolder.bindItem(item.middleItem, position);
        rightItemHolder.bindItem(item.rightItem, position);

    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        leftItemHolder.onRecycled();
        middleItemHolder.onRecycled();
        rightItemHolder.onRecycled();
    }
}
