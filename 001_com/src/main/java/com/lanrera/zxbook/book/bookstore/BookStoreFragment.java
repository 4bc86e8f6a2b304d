/*
 * Shows the book store as a strip of channel tabs above a ViewPager. loadData reads a page id and
 * channel from the arguments and passes them to loadTabs. loadTabs fetches the tab list on an IO
 * thread and handles the result on the main thread. It picks a default entry and builds one
 * BookStoreChildFragment page for each of that entry's channels. setSelectTab sets new values and
 * runs the same load again. The page listener and updateTabStyles recolor the tab titles, and they
 * depend on childCount, which loadTabs sets.
 */
package com.lanrera.zxbook.book.bookstore;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 书城
 *
 */
public class BookStoreFragment extends BaseFragment {
    private static final String TAG = "BookStoreFragment";

    @BindView(R.id.smart_tab_layout)
    SmartTabLayout mSmartTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    /**
     * Stays 0 when no arguments are supplied, and that value is still sent to the tab request.
     */
    private long pageId = 0;
    /**
     * Overwritten after each successful load with the channel key of the tab that was selected.
     */
    private String channel = "";
    /**
     * One key per child page, in page order, taken from the "channel" query parameter of each
     * channel's link URL.
     */
    private List<String> channelKeys = new ArrayList<>();

    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Number of pages in the current adapter; it is 0 before the first load, so updateTabStyles
     * rejects every position until tabs exist.
     */
    private int childCount;

    /**
     * Copies the "page_id" extra (default 0) and the "channel" extra into a bundle under the same
     * keys that loadData and setSelectTab read.
     */
    public static Bundle buildArguments(Intent intent) {
        long pageId = intent.getLongExtra("page_id", 0);
        String channel = intent.getStringExtra("channel");
        Bundle bundle = new Bundle();
        bundle.putLong("page_id", pageId);
        bundle.putString("channel", channel);
        return bundle;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookstore_charge;
    }

    @Override
    public void initViews(View view) {
        // Adds top padding equal to the status bar height so the tab strip starts below the status
        // bar.
        view.findViewById(R.id.stl_container).setPadding(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
        // Each tab is inflated from book_top_tab_view, and updateTabStyles later looks up
        // tab_title inside it.
        mSmartTabLayout.setCustomTabView(R.layout.book_top_tab_view, R.id.tab_title);
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        StatusBarUtils.setStatusBarMode(activity, true);
    }

    /**
     * Makes the selected tab bold in the theme color and every other tab normal weight in
     * color_black_33. Out-of-range positions are rejected; with 3 tabs, position 3 is logged and
     * ignored.
     */
    private void updateTabStyles(int position) {
        if (mSmartTabLayout == null) {
            Logger2.warn(TAG, "smartTabLayout is null");
            return;
        }
        if (childCount < 0 || position < 0 || position >= childCount) {
            Logger2.warn(TAG, "position or childCount error, mChildCount = " + childCount + ", position = " + position);
            return;
        }

        // A tab view or its title can be missing; that index is logged and skipped while the rest
        // are still styled.
        for (int i = 0; i < childCount; i++) {
            View view = mSmartTabLayout.getTabAt(i);
            if (view != null) {
                TextView titleTv = view.findViewById(R.id.tab_title);
                if (titleTv != null) {
                    titleTv.setTextColor(ResourceUtil.getColor3(i == position ?
                            R.color.main_theme_color :
                            R.color.color_black_33));
                    titleTv.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
                } else {
                    Logger2.debug(TAG, "onPageSelected --- titleTv is null in tab position " + i);
                }
            } else {
                Logger2.debug(TAG, "onPageSelected --- view is null " + i);
            }
        }
    }


    @Override
    public void loadData() {
        // Without arguments, the current field values are kept and used for the request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageId = bundle.getLong("page_id");
            channel = bundle.getString("channel");
        }
        loadTabs(pageId,channel);
    }

    /**
     * 重新选中一级tab和二级tab
     */
    public void setSelectTab(Bundle bundle){
        // Ignored while the fragment is not attached; otherwise the bundle must be non-null
        // because it is read directly.
        if (!isAdded()){
            return;
        }

        long pageId = bundle.getLong("page_id");
        String channel = bundle.getString("channel");
        Logger2.debug(TAG, "setSelectTab() called with: pageId = [" + pageId + "], channel = [" + channel + "]");
        this.pageId = pageId;
        this.channel = channel;

        loadTabs(this.pageId,this.channel);
    }

    private void loadTabs(long pageId,String channel) {
        // The loading state ends with clear() on success or dismissLoadingOnError() on failure.
        mStateLayout.showLoading();
        addDisposable(ApiClient.getInstance().getService(BookStoreApi.class)
                .getBookStoreTabs(pageId, channel, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A failed result is thrown inside the success consumer so that RxJava routes
                    // it to the error consumer below, which shows the retry state.
                    if (!result.isSuccess()) {
                        throw new RuntimeException(result.getMessage());
                    }

                    List<HomePageBean> tabs = result.getValue();
                    FragmentPagerItems pages = new FragmentPagerItems(getContext());
                    int defaultLoadIndex = 0;
                    HomePageBean defaultItem = null;
                    List<RankTitleItem> defaultRankTitle = new ArrayList<>();
                    // Each tab becomes a RankTitleItem that is flagged when the entry has both
                    // modules and channels, and the first flagged entry becomes the default. For
                    // tabs [A without modules, B with both, C with both], the flags are false,
                    // true, true and the index is 1.
                    for (int i = 0; i < tabs.size(); i++) {
                        HomePageBean bean = tabs.get(i);
                        boolean isPickedDefault = false;
                        Bundle temp = new Bundle();
                        if (bean.modules != null && bean.channels != null) {
                            isPickedDefault = true;
                            if (defaultItem == null) {
                                defaultItem = bean;
                                defaultLoadIndex = i;
                            }
                            // 带默认加载的需要选中默认加载
                        } else {
                            temp.putLong("page_id", bean.id);
                        }
                        defaultRankTitle.add(new RankTitleItem(bean.title, bean.id, isPickedDefault));
                    }

                    int defaultSelectTab = 0;
                    // When no entry qualifies, defaultLoadIndex stays 0, so the first tab is used;
                    // that tab receives the full rank title list.
                    defaultItem = tabs.get(defaultLoadIndex);
                    defaultItem.rankTitles = defaultRankTitle;

                    List<HomePageBean.ChannelBean> channels = defaultItem.channels;
                    channelKeys.clear();
                    // If several channels are marked picked, the last one wins, because each match
                    // overwrites defaultSelectTab. For example, picks at 1 and 3 select 3.
                    for (int i = 0; i < channels.size(); i++) {
                        HomePageBean.ChannelBean bean = channels.get(i);
                        String channelKey = "";
                        try {
                            // A missing or unparsable link leaves the key as ""; a link without a
                            // "channel" parameter gives null.
                            Uri uri = Uri.parse(bean.linkUrl);
                            channelKey = uri.getQueryParameter("channel");
                        } catch (Exception e) {
                            Logger2.logDebug(TAG, e);
                        }
                        if (bean.picked) {
                            defaultSelectTab = i;
                        }
                        bean.key = channelKey;
                        channelKeys.add(bean.key);

                        Logger2.debug(TAG, "add bookStore child channel : " + bean.channelEnum + " pageId : " + defaultItem.id);
                        // Only a picked channel's page receives the full tab list; every other
                        // page gets null in its place.
                        Bundle args = BookStoreChildFragment.newArguments(bean.picked ? tabs : null, bean.channelEnum, defaultItem.id);
                        pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of(bean.name, BookStoreChildFragment.class, args));
                    }

                    // Records the selected page's key in the field; a retry still uses the values
                    // passed to this call.
                    this.channel = channelKeys.get(defaultSelectTab);

                    // Each load builds a new adapter that replaces the previous pages, and
                    // childCount is set first so the bounds check in updateTabStyles passes.
                    pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
                    childCount = pages.size();
                    mViewPager.setAdapter(pagerAdapter);
                    mSmartTabLayout.setViewPager(mViewPager);
                    // Styles the default tab directly instead of relying on the page listener to
                    // report the selection.
                    updateTabStyles(defaultSelectTab);
                    mViewPager.setCurrentItem(defaultSelectTab);

                    mStateLayout.clear();
                }, t -> {
                    // Shows the error state, and retry repeats this load with the same pageId and
                    // channel arguments.
                    mStateLayout.dismissLoadingOnError();
                    mStateLayout.setOnRetryClickListener(() -> {
                        loadTabs(pageId,channel);
                    });
                    Logger2.logWarn(TAG, t);
                }));
    }

    /**
     * When the fragment is shown again through show/hide, it reports the page exposure again and
     * reapplies the status bar mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsUtils.pageExposedWithoutProps("book_store");
            StatusBarUtils.setStatusBarMode(activity, true);
        }
    }

    /**
     * Reports the same exposure event when the fragment becomes visible as a pager page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("book_store");
        }
    }

    /**
     * Bound to the search icon through the click listener set in the view binding.
     */
    @OnClick(R.id.iv_search)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_search) {
            SearchActivity.start(getActivity());
        }
    }
}
