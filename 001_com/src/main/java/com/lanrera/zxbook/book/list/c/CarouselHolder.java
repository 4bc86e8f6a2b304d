/*
 * Binds a carousel row to a container of item slots, growing or shrinking the slots to match the
 * item count before binding each one. The constructor takes five slots from the layout. addHolder
 * appends a spacer and then an inflated item. removeHolder deletes an item and the spacer before
 * it. The container is therefore expected to alternate item, spacer, item, and recycling the row
 * recycles every slot holder.
 */
package com.lanrera.zxbook.book.list.c;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CarouselHolder extends BaseViewHolder<CarouselData> {

    private LinearLayout container;
    /**
     * Index i matches the i-th item view in the container.
     */
    private List<CarouselItemHolder> itemHolders = new ArrayList<>();

    public CarouselHolder(View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.container);

        itemHolders.add(new CarouselItemHolder(itemView.findViewById(R.id.item1)));
        itemHolders.add(new CarouselItemHolder(itemView.findViewById(R.id.item2)));
        itemHolders.add(new CarouselItemHolder(itemView.findViewById(R.id.item3)));
        itemHolders.add(new CarouselItemHolder(itemView.findViewById(R.id.item4)));
        itemHolders.add(new CarouselItemHolder(itemView.findViewById(R.id.item5)));
    }

    @Override
    protected void bindItem(CarouselData carouselData, int position) {
        carouselData.stat.expose();
        int itemCount = carouselData.items.size();
        int holderCount = itemHolders.size();
        if (itemCount > holderCount) {
            for (int i = holderCount; i < itemCount; i++) {
                addHolder();
            }
        } else if (itemCount < holderCount) {
            // Removes from the highest index down so the remaining list indices stay valid; with 5
            // holders and 3 items, index 4 is removed, then index 3.
            for (int i = holderCount - 1; i >= itemCount; i--) {
                removeHolder(i);
            }
        }
        for (int i = 0; i < itemCount; i++) {
            CarouselItemHolder holder = itemHolders.get(i);
            CarouselItem item = carouselData.items.get(i);
            // Copies the row's showTitles flag into each item, because CarouselItemHolder reads
            // signIn when it picks its image flags.
            item.signIn = carouselData.showTitles;
            holder.bindItem(item, i);
        }
    }

    private void removeHolder(int index) {
        itemHolders.remove(index);
        int viewCount = container.getChildCount();
        // Item i is child 2*i and its spacer is child 2*i-1. With 9 children, index 4 removes
        // child 8 and then child 7. Index 0 has no spacer, so the second check skips it.
        int space = 2 * index;
        if (space < viewCount) {
            container.removeViewAt(space);
        }
        space = space - 1;
        if (space >= 0 && space < viewCount) {
            container.removeViewAt(space);
        }
    }

    private void addHolder() {
        View space = new View(container.getContext());
        // Width 0 with weight 1 makes the spacers share the leftover width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        container.addView(space, params);
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.book_list_grid_item, container, false);
        container.addView(item);
        CarouselItemHolder holder = new CarouselItemHolder(item);
        itemHolders.add(holder);
    }


    @Override
    public void onRecycled() {
        super.onRecycled();
        for (CarouselItemHolder holder : itemHolders) {
            holder.onRecycled();
        }
    }
}
