/*
 * Hosts the search result screen: a two-tab ViewPager plus a separate list of special items. Page
 * 0 is SearchResultFragment and page 1 the local file search; both get the same argument bundle.
 * Through SearchHost, other code pushes items into the special list, shows or hides the local tab,
 * and registers the listener for filter choices. The filter button opens SearchFilterDialog with
 * this fragment as its listener, and confirmations are passed on to that registered listener. Page
 * callbacks restyle the tabs and keep the filter entry on page 0, fading it out during swipes.
 */
package com.lanrera.zxbook.book.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.items.BookInfoItem;
import com.lanrera.zxbook.book.search.items.FreelistItem;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.StatefulSearchItem;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Collection;

public class SearchResultPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ItemClickListener, SearchHost, SearchFilterDialog.FilterListener {
    ViewPager viewPager;
    SmartTabLayout tabLayout;
    RecyclerView specialRecycler;
    private ItemAdapter specialAdapter;
    /**
     * The local-results page entry, kept so setLocalVisible can remove and re-add the very same
     * item.
     */
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem searchTab;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pageList;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;
    private View filterIcon;
    private View filterText;
    /**
     * Receives the filter choices forwarded from onFilterConfirm; stays null until
     * setFilterListener is called.
     */
    private SearchFilterDialog.FilterListener filterListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result_pager;
    }

    @Override
    public void initViews(View contentView) {
        tabLayout = contentView.findViewById(R.id.smart_tab_layout);
        viewPager = contentView.findViewById(R.id.view_pager);
        filterIcon = contentView.findViewById(R.id.iv_filter);
        filterText = contentView.findViewById(R.id.tv_filter);
        filterIcon.setOnClickListener(this::onFilterClick);
        filterText.setOnClickListener(this::onFilterClick);

        specialRecycler = contentView.findViewById(R.id.rv_special);
        specialRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        specialAdapter = new ItemAdapter();
        specialAdapter.setItemClickListener(this);
        // Items for this list arrive through setResultItems, apart from the pages, and their
        // clicks come back to onItemAction here.
        specialRecycler.setAdapter(specialAdapter);
    }

    @Override
    public void loadData() {
        Bundle args = getArguments();
        FragmentManager fm = getChildFragmentManager();
        pageList = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems(getContext());
        // Both pages get the same argument bundle, so they search with the same keyword.
        pageList.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("", SearchResultFragment.class, args));
        searchTab = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("", SearchResultFragment2.class, args);

        pageList.add(searchTab);
        pagerAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(fm, pageList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setCustomTabView(R.layout.home_page_tab_item, R.id.tv_name);
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setSelectedIndicatorColors(ResourceUtil.getColor3(R.color.text_color_red));
        tabLayout.setDefaultTabTextColor(ResourceUtil.getColor3(R.color.text_color));
        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The filter entry fades with the share of the swipe already done: offset 0.25 gives alpha
        // 0.75, and at rest the offset is 0, giving full opacity.
        filterIcon.setAlpha(1 - positionOffset);
        filterText.setAlpha(1 - positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Every tab is restyled on each selection: the current one bold in text_color, the others
        // normal in color_black_33.
        int currentItem = viewPager.getCurrentItem();
        for (int i = 0, count = viewPager.getAdapter().getCount(); i < count; i++) {
            TextView textView = tabLayout.getTabAt(i).findViewById(R.id.tv_name);
            textView.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
            if (i == currentItem) {
                textView.setTextColor(ResourceUtil.getColor3(R.color.text_color));
            } else {
                textView.setTextColor(ResourceUtil.getColor3(R.color.color_black_33));
            }
        }
        // the filter entry is only shown on the first page
        int visibility = position == 0 ? View.VISIBLE : View.GONE;
        filterIcon.setVisibility(visibility);
        filterText.setVisibility(visibility);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging shows the filter entry again, even if it was hidden on page 1, so the fade from
        // onPageScrolled is visible. onPageSelected hides it once more if the new page is not 0.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            filterIcon.setVisibility(View.VISIBLE);
            filterText.setVisibility(View.VISIBLE);
        }
    }

    public ItemAdapter getSpecialAdapter() {
        // 此处是特殊情况特殊处理
        return specialAdapter;
    }

    @Override
    public void setResultItems(Collection<? extends ArchItem> items) {
        getSpecialAdapter().setItems(items);
        getSpecialAdapter().notifyDataSetChanged();
    }

    @Override
    public void setLocalVisible(boolean visible) {
        // Needs pageList and searchTab from loadData. The contains check keeps the local tab from
        // being added twice.
        if (visible) {
            if (!pageList.contains(searchTab)) {
                pageList.add(searchTab);
                pagerAdapter.notifyDataSetChanged();
                // Re-attaching the pager rebuilds the tab strip so it matches the changed page
                // count.
                tabLayout.setViewPager(viewPager);
            }
        } else {

            // remove returns false when the tab is already gone, so a repeated hide changes
            // nothing.
            if (pageList.remove(searchTab)) {
                pagerAdapter.notifyDataSetChanged();
                tabLayout.setViewPager(viewPager);
            }
        }
    }

    @Override
    public void setFilterListener(SearchFilterDialog.FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * 搜索结果
     */
    @Override
    public void onItemAction(ItemAction action, Object obj, int type) {
        // Only plain item clicks are handled, and only for the four item types below; anything
        // else is ignored.
        switch (action) {
            case ACTION_ITEM_CLICK:
                if (obj instanceof SearchResultCategory) {
                    SearchResultCategory item = (SearchResultCategory) obj;
                    StatItemInfo info = item.getItemInfo();
                    if (info != null) {
                        info.reportClick("booklist");
                    }
                    String name = item.name;
                    // The category name is used for both title arguments, and its id selects the
                    // category.
                    ExpandFilterFragment.openConditionTitle(getContext(), name, name, item.id, (SearchItemInfo) info);

                } else if (obj instanceof BookInfoItem) {
                    BookInfoItem item = (BookInfoItem) obj;
                    // The author list opens before the click is reported, and the info is cast to
                    // SearchItemInfo as it is passed on.
                    BookListFragment.start(getContext(), 9, item.bookId, 0, item.author, (SearchItemInfo) item.getItemInfo());
                    StatItemInfo info = item.getItemInfo();
                    if (info != null) {
                        info.reportClick("author");
                    }
                } else if (obj instanceof FreelistItem) {//搜索书单
                    FreelistItem item = (FreelistItem) obj;
                    StatItemInfo info = item.getItemInfo();
                    if (info != null) {
                        info.reportClick("booklist");
                    }
                    BookListFragment.start(getContext(), 8, item.taskFreelistId, 0, item.name, (SearchItemInfo) info);
                } else if (obj instanceof StatefulSearchItem) {
                    StatefulSearchItem item = (StatefulSearchItem) obj;
                    String name = item.title;
                    // rankIndex is passed as the id argument to the list screen.
                    long categoryId = item.rankIndex;
                    StatItemInfo itemInfo = item.getItemInfo();
                    StatItemInfo searchInfo = null;
                    // Stat info is passed on only when it is a SearchItemInfo; otherwise the list
                    // is opened with null.
                    if (itemInfo instanceof SearchItemInfo) {
                        searchInfo = (SearchItemInfo) itemInfo;
                    }
                    BookListFragment.start(getContext(), 4, categoryId, 0, name, (SearchItemInfo) searchInfo);
                    StatItemInfo info = item.getItemInfo();
                    if (info != null) {
                        // This item type reports through click() rather than reportClick.
                        info.click();
                    }
                }
                break;
            default:
        }
    }

    public void onFilterClick(View v) {
        Context context = getContext();
        // A detached fragment has no context, so the click does nothing.
        if (context == null) {
            return;
        }
        // This fragment is the dialog's listener, so a confirmed choice comes back through
        // onFilterConfirm.
        new SearchFilterDialog(context, this).show();
        StatsUtils.reportEventOnPage("click_search_result_filter", "search_result");
    }

    @Override
    public void onFilterConfirm(@NonNull String sort, @NonNull String wordCounts, @NonNull String wordStatus) {
        // With no listener registered, the confirmed choice is dropped.
        if (filterListener != null) {
            filterListener.onFilterConfirm(sort, wordCounts, wordStatus);
        }
    }
}
