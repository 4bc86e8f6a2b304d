/*
 * Shows a PairGroupModel as a horizontally scrolling strip: the holder's item view is itself the
 * RecyclerView, and the constructor gives it a horizontal LinearLayoutManager and its own
 * ItemAdapter once. Each bind reports the group's stat exposure and rebuilds the adapter from
 * scratch. It adds every PairItemRow followed by a SpaceItemModel gap, so the adapter holds two
 * entries per row.
 */
package com.lanrera.zxbook.book.list.e;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PairGroupHolder extends BaseViewHolder<PairGroupModel> {
    private final RecyclerView recyclerView;
    private ItemAdapter adapter;
    private int itemSpacing;
    private int lastItemSpacing;
    private int itemHeight;

    public PairGroupHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        int padding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        // No right padding here; the trailing gap comes from the wider last spacer instead.
        recyclerView.setPadding(padding, 0, 0, padding);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        itemSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        lastItemSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_16);
        itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void bindItem(PairGroupModel item, int position) {
        // Reset the offset, since a recycled holder would otherwise keep the previous group's
        // scroll position.
        recyclerView.scrollToPosition(0);
        item.stat.expose();
        adapter.clearItems();
        int count = item.rows.size();
        for (int i = 0; i < count; i++) {
            PairItemRow row = item.rows.get(i);
            adapter.addItem(row);

            SpaceItemModel space = new SpaceItemModel();
            // With three rows the spacer widths are distance_8, distance_8, distance_16.
            space.width = (i == count - 1) ? lastItemSpacing : itemSpacing;
            space.height = itemHeight;
            adapter.addItem(space);
        }
        adapter.notifyDataSetChanged();
    }
}
