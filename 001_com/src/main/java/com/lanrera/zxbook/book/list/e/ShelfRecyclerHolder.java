/*
 * Shows a shelf section as a single horizontally scrolling list on the holder's own RecyclerView,
 * refilling a nested adapter with the section's books on every bind.
 */
package com.lanrera.zxbook.book.list.e;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 单行横向滚动的书籍列表
 */
public class ShelfRecyclerHolder extends BaseViewHolder<ShelfSection> {

    private final RecyclerView list;
    private ItemAdapter adapter;
    private int spacing;
    private int selectedPosition;

    public ShelfRecyclerHolder(View itemView) {
        super(itemView);
        // The item view itself must be a RecyclerView, or this cast fails.
        list = (RecyclerView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        int start = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        // Only the left padding is set, so the first book is inset from the left edge.
        list.setPadding(start, 0, 0, 0);
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        spacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    protected void bindItem(ShelfSection shelfSection, int position) {
        // Scrolling to 0 first makes a reused row start at its first book instead of keeping the
        // previous offset.
        list.scrollToPosition(0);
        shelfSection.stat.expose();
        adapter.clearItems();

        int size = shelfSection.items.size();
        for (int i = 0; i < size; i++) {
            PlainBookItem item = shelfSection.items.get(i);
            adapter.addItem(item);
            // Each book is followed by a spacer of width spacing, so n books give 2n adapter
            // items, ending with a trailing spacer.
            SpaceItemModel space = new SpaceItemModel();
            space.width = spacing;
            space.height = selectedPosition;
            adapter.addItem(space);
        }
        // A full refresh, since the whole item list was replaced.
        adapter.notifyDataSetChanged();
    }
}
