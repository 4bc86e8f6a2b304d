/*
 * Shows a TripleGroupModel as a horizontally scrolling strip, built the same way as the pair
 * version: the item view is the RecyclerView, with a horizontal LinearLayoutManager and an
 * ItemAdapter set up once. It also attaches a StartSnapHelper with Gravity.START. Each bind
 * reports the group's stat exposure and refills the adapter with every TripleItemRow, each
 * followed by a SpaceItemModel gap.
 */
package com.lanrera.zxbook.book.list.e;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.list.StartSnapHelper;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.utils.ResourceUtil;

public class TripleGroupHolder extends BaseViewHolder<TripleGroupModel> {
    private final RecyclerView recyclerView;
    private ItemAdapter adapter;
    private int itemSpacing;
    private int lastItemSpacing;
    private int itemHeight;

    public TripleGroupHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        StartSnapHelper snapHelper = new StartSnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
        int padding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        int bottomPadding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
        // Left padding is distance_8, top and bottom are distance_4, and right is none; the last
        // spacer supplies the end gap.
        recyclerView.setPadding(padding, bottomPadding, 0, bottomPadding);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        itemSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        lastItemSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_16);
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void bindItem(TripleGroupModel item, int position) {
        // Start at the first row again, since a recycled holder keeps its old offset.
        recyclerView.scrollToPosition(0);
        item.stat.expose();
        adapter.clearItems();
        int count = item.rows.size();
        for (int i = 0; i < count; i++) {
            TripleItemRow row = item.rows.get(i);
            adapter.addItem(row);

            SpaceItemModel space = new SpaceItemModel();
            // Only the final spacer is wide; for example, two rows give widths distance_8 then
            // distance_16, and no rows leave the adapter empty.
            space.width = (i == count - 1) ? lastItemSpacing : itemSpacing;
            space.height = itemHeight;
            adapter.addItem(space);
        }
        adapter.notifyDataSetChanged();
    }
}
