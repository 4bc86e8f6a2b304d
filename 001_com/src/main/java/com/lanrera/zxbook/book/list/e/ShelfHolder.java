/*
 * Binds a shelf row to four fixed BookHolder slots taken from the layout. Each slot is bound to
 * the item at the same index, and recycling and compact mode are passed down to all four.
 * Subclasses fix the data type and may call setCompact.
 */
package com.lanrera.zxbook.book.list.e;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ShelfHolder<T extends ShelfData> extends BaseViewHolder<T> {
    private List<BookHolder> holders = new ArrayList<>();

    public ShelfHolder(View itemView) {
        super(itemView);

        holders.add(new BookHolder(itemView.findViewById(R.id.item1)));
        holders.add(new BookHolder(itemView.findViewById(R.id.item2)));
        holders.add(new BookHolder(itemView.findViewById(R.id.item3)));
        holders.add(new BookHolder(itemView.findViewById(R.id.item4)));
    }

    @Override
    protected void bindItem(T shelfData, int position) {
        // The module stat may be null, so exposure is recorded only when it is set.
        if (shelfData.stat != null) {
            shelfData.stat.expose();
        }
        int count = Math.min(shelfData.items.size(), holders.size());
        // Only the first four items are shown, because there are only four holders. Slots
        // beyond the item count are not rebound.
        for (int i = 0; i < count; i++) {
            BookHolder holder = holders.get(i);
            // Each slot gets its index within the row, not the row's adapter position.
            int pos = i;
            holder.bindItem(shelfData.items.get(i), pos);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        for (BookHolder holder : holders) {
            holder.onRecycled();
        }
    }

    /**
     * Applies the same compact mode to all four slots.
     */
    protected void setCompact(boolean compact) {
        for (BookHolder holder : holders) {
            holder.setCompact(compact);
        }
    }
}
