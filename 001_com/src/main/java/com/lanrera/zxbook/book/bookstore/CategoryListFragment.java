/*
 * Shows category content as a two-column grid of entry and category cells, registering a view
 * holder for each item type. Items arrive through setData from the parent SideListFragment, and
 * each new list scrolls the grid back to the top. A click reports the item's stat info when
 * present and then hands the item's link, parsed as a Uri, to UriRouter.
 */
package com.lanrera.zxbook.book.bookstore;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.GridSpacingItemDecoration;

import java.util.List;

/**
 * 分类列表
 **/
public class CategoryListFragment extends RecyclerFragment {

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Both registrations are needed before the adapter meets either item class; an item whose
        // class was never registered has no layout or holder to build from.
        ViewHolderFactory.getInstance().register(EntryItem.class, R.layout.item_bookstore_entry, BookStoreEntryViewHolder.class);
        ViewHolderFactory.getInstance().register(CategoryItem.class, R.layout.item_bookstore_category, BookStoreCategoryViewHolder.class);
        RecyclerView recyclerView = getRecyclerView();
        // The second argument is the full screen width less the distance_80 dimension; the first
        // and third are the distance_116 and distance_16 dimensions, converted to whole pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) ResourceUtil.getDimension(R.dimen.distance_116),
                ScreenUtil.getScreenWidth(AppHelper.getContext()) - (int) ResourceUtil.getDimension(R.dimen.distance_80),
                (int) ResourceUtil.getDimension(R.dimen.distance_16)));
        // The left and right padding of 16dp each is converted for the current screen density; the
        // top and bottom get no padding.
        recyclerView.setPadding(DeviceUtils.dpToPx(AppHelper.getContext(), 16.0F), 0, DeviceUtils.dpToPx(AppHelper.getContext(), 16.0F), 0);
    }

    @NonNull
    @Override
    protected LinearLayoutManager createLayoutManager() {
        // The declared return type is LinearLayoutManager, and GridLayoutManager is a subclass of
        // it, so the grid can be returned; every row holds two cells.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int position) {
        switch (action) {
            // Entry items carry no id of their own, so the report passes 0 where a category click
            // passes its id.
            case CHARGE_TO_BOOK_STORE_ENTRY_ITEM:
                EntryItem entryItem = (EntryItem) data;
                if (entryItem.stat != null) {
                    StatsUtils.reportItemClickAt(entryItem.stat, position, entryItem.title, 0);
                }
                // The raw link string goes straight to Uri.parse, so whatever the server put in
                // the entry's link is what the router gets.
                Uri entryItemLinkUrl = Uri.parse(entryItem.linkUrl);
                UriRouter.route(getContext(), entryItemLinkUrl);
                break;
            case CHARGE_TO_BOOK_STORE_CATEGORY_ITEM:
                CategoryItem categoryItem = (CategoryItem) data;
                if (categoryItem.stat != null) {
                    StatsUtils.reportItemClickAt(categoryItem.stat, position, categoryItem.name, categoryItem.id);
                }
                String categoryItemLinkUrl = categoryItem.linkUrl;
                UriRouter.route(getContext(), Uri.parse(categoryItemLinkUrl));
                break;
        }
    }

    @Override
    public void setData(List<? extends ArchItem> data) {
        super.setData(data);
        // Scrolling to position 0 means that switching sidebars shows the new content from its top
        // and not at the old scroll offset.
        getRecyclerView().smoothScrollToPosition(0);
    }

    /**
     * Fetching is left to the parent: SideListFragment pushes the items in through setData.
     */
    @Override
    public void loadData() {

    }
}
