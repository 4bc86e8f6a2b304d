/*
 * Hosts the banner carousel: it inflates a page and child holder per entry, passes the click
 * listener down so pages can report selection, and tells the carousel how many distinct entries
 * exist. Unlike the countdown carousel, doubling happens in a private page list, so the group's
 * banner list is left unchanged and its size is always the distinct count. Page changes expose
 * that page's statistics and are forwarded to the click listener.
 */
package com.lanrera.zxbook.book.list.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the banner carousel. holders keeps one page holder per entry, in the same order as
 * pages, so a rebind can pair them by index.
 */
public class BannerViewHolder extends BaseViewHolder<BannerGroup> implements ViewPager.OnPageChangeListener {
    private BannerGroup item;
    private BannerView bannerView;
    private List<BannerItemViewHolder> holders = new ArrayList<>();
    private List<BannerItem> pages = new ArrayList<>();

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView;
    }

    @Override
    protected void bind(BannerGroup item, int position) {
        Logger2.debug("BannerViewHolder", "onBind() called with: item = [" + item + "], position = [" + position + "]");
        item.stat.expose();
        // A new group instance rebuilds every page; the same instance rebinds the existing holders
        // with pages by index.
        if (this.item != item) {
            this.item = item;
            holders.clear();
            int realCount = item.banners.size();
            // The page list is a doubled copy, so pages.size() no longer equals realCount. For
            // example, 2 items give 4 pages while setData still receives 2.
            pages = new ArrayList<>(item.banners);
            if (realCount == 2 || realCount == 3) {
                //只有2、3张时把列表复制一份
                pages.addAll(item.banners);
            }
            int count = pages.size();
            List<View> views = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                View page = createPage(pages.get(i), i);
                views.add(page);
            }
            bannerView.setData(views, realCount);
        } else {
            for (int i = 0; i < holders.size(); i++) {
                BannerItemViewHolder holder = holders.get(i);
                holder.bind(pages.get(i), i);
            }
        }
        bannerView.setOnPageChangeListener(this);
        bannerView.resume();
        // Only a listener that is also Selectable is handed the carousel's scroll callbacks.
        if (getClickListener() != null && getClickListener() instanceof Selectable) {
            Selectable selectable = (Selectable) getClickListener();
            bannerView.setIBannerScroll(selectable);
        }
    }

    private View createPage(BannerItem item, int index) {
        View page = LayoutInflater.from(bannerView.getContext()).inflate(
                R.layout.book_list_banner_item, bannerView, false
        );
        BannerItemViewHolder holder = new BannerItemViewHolder(page);
        // Set before bind, whose color job may later dispatch the first page's selection to this
        // listener.
        holder.setClickListener(getClickListener());
        holder.bind(item, index);
        holders.add(holder);
        return page;
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Logger2.debug("BannerViewHolder", "onViewRecycled() called");
        bannerView.pause();
        for (BannerItemViewHolder holder : holders) {
            holder.onRecycled();
        }
        // Detached so a recycled carousel stops reporting exposures.
        bannerView.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position indexes the doubled page list, so with 2 banners positions 0 and 2 map to the
        // same item.
        BannerItem item = pages.get(position);
        item.stat.expose();
        // Listeners receive the page position, not the banner index; with 3 banners, position 4 is
        // the second banner.
        getClickListener().onItemAction(ItemClickListener.ItemAction.BANNER_PAGE_SELECTED, item, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
