/*
 * Hosts the countdown carousel: it builds one inflated page and child holder per entry, hands the
 * views to the carousel with the count of distinct entries, and reports exposure for the module
 * and each selected page. A new group instance rebuilds all pages, while the same instance only
 * rebinds the existing child holders by index. Two or three entries are doubled in the group's own
 * list, and realCount recognises that doubled list so it is not doubled again.
 */
package com.lanrera.zxbook.book.list.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerTimerViewHolder extends BaseViewHolder<BannerTimerGroup> implements ViewPager.OnPageChangeListener {

    private BannerTimerGroup item;
    private BannerView bannerView;
    private List<BannerTimerItemViewHolder> holders = new ArrayList<>();

    public BannerTimerViewHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView;
    }

    @Override
    protected void bind(BannerTimerGroup item, int position) {
        Logger2.debug("BannerTimerViewHolder", "onBind() called with: item = [" + item + "], position = [" + position + "]");
        item.stat.expose();
        // Identity, not equality, decides between rebuilding and rebinding.
        if (this.item != item) {
            this.item = item;
            holders.clear();
            int realCount = realCount(item.timerItems);
            // Doubles only when the list is not already doubled: [A, B] becomes [A, B, A, B],
            // while [A, B, A, B] gives realCount 2 and stays as it is.
            if (realCount == item.timerItems.size() && (realCount == 2 || realCount == 3)) {
                //只有2、3张时把列表复制一份
                List<BannerTimerItem> temp = new ArrayList<>(item.timerItems);
                item.timerItems.addAll(temp);
            }
            int count = item.timerItems.size();
            List<View> views = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                View page = createPage(item.timerItems.get(i), i);
                views.add(page);
            }
            bannerView.setData(views, realCount);
        } else {
            for (int i = 0; i < holders.size(); i++) {
                BannerTimerItemViewHolder holder = holders.get(i);
                holder.bind(item.timerItems.get(i), i);
            }
        }

        bannerView.resume();
        bannerView.setOnPageChangeListener(this);

        // A click listener that is also Selectable receives the carousel's scroll callbacks.
        if (getClickListener() != null && getClickListener() instanceof Selectable) {
            Selectable selectable = (Selectable) getClickListener();
            bannerView.setIBannerScroll(selectable);
        }
    }

    /**
     * Returns half the size only for 4 or 6 entries whose halves hold the same instances in the
     * same order; any other list counts in full.
     */
    private static int realCount(List<BannerTimerItem> items) {
        int size = items.size();
        if (size != 4 && size != 6) {
            return size;
        }
        int half = size / 2;
        for (int i = 0; i < half; i++) {
            if (items.get(i) != items.get(i + half)) {
                return size;
            }
        }
        return half;
    }

    private View createPage(BannerTimerItem item, int index) {
        View page = LayoutInflater.from(bannerView.getContext()).inflate(
                R.layout.book_list_banner_timer_item, bannerView, false
        );
        // Holders are kept in page order so a rebind can pair them with timerItems by index.
        BannerTimerItemViewHolder holder = new BannerTimerItemViewHolder((page));
        holder.bind(item, index);
        holders.add(holder);
        return page;
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Logger2.debug("BannerTimerViewHolder", "onViewRecycled() called");
        // Pauses the carousel and stops every page timer. bind calls resume again.
        bannerView.pause();
        for (BannerTimerItemViewHolder holder : holders) {
            holder.onRecycled();
        }
        bannerView.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position indexes the doubled list, so both copies of an entry expose the same statistics
        // handle.
        BannerTimerItem selectedItem = item.timerItems.get(position);
        selectedItem.stat.expose();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
