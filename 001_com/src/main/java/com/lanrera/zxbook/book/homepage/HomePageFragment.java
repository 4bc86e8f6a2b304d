/*
 * Builds the featured home screen. loadData fetches home-page sections on the IO thread and, on
 * the main thread, turns each section into a HomePageChildFragment tab in the ViewPager and tab
 * strip. The selected child reports a scroll progress from 0 to 1, or two children's header alphas
 * are blended during a swipe, and that value fades the search icons and status bar mask, switches
 * the status bar mode and blends the tab colors toward white. Sign-in state is read while loading
 * and later pushed by SigninManager, then copied into each child's arguments. initViews registers
 * the sign-in listener and onDestroyView removes it.
 */
package com.lanrera.zxbook.book.homepage;

import android.animation.ArgbEvaluator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninListener;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SigninListener {

    private StateLayout stateLayout;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Initial tab chosen by loadData; it is only written, never read, in this class.
     */
    private int selectedIndex;
    /**
     * Last successful load result. It is null before the first load and after a failed one, and
     * onPageSelected ignores events while it is null.
     */
    private HomePageData homePageData;
    /**
     * Kept so onHiddenChanged can restore the status bar mode when the fragment is shown again.
     */
    private float scrollProgress;//0-1，顶部蒙层透明度
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    @BindView(R.id.iv_search_white)
    ImageView mIvSearchWhite;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.status_bar_mask)
    View mStatusBarMask;
    @BindView(R.id.view_search_mask)
    View mViewSearMask;
    /**
     * Set during loading from SigninManager and by onSigninInfoChanged, then stamped onto every
     * section bean.
     */
    private boolean hasSignToday;
    /**
     * Blends two packed ARGB colors by a fraction and returns an Integer, hence the casts below.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    /**
     * At 0 the dark search icon and status bar mask are fully opaque while the search mask and
     * white icon are invisible; at 1 it is the reverse. For example, 0.25 gives the white icon
     * alpha 0.25 and the dark icon 0.75. Status bar dark mode stays on for any value below 1.
     */
    private void applyScrollProgress(float scrollProgress) {
        this.scrollProgress = scrollProgress;

        StatusBarUtils.setStatusBarDarkMode(activity, scrollProgress < 1.f);
        mViewSearMask.setAlpha(scrollProgress);
        mIvSearchWhite.setAlpha(scrollProgress);
        mIvSearch.setAlpha(1 - scrollProgress);
        mStatusBarMask.setAlpha(1 - scrollProgress);
        // Tabs exist only after loadData has set an adapter. Every tab is restyled on each call:
        // the current one is bold and blends from red to white, the others blend from
        // color_black_33 to white.
        if (viewPager.getAdapter() != null) {
            tabLayout.setSelectedIndicatorColors((Integer) colorEvaluator.evaluate(scrollProgress, ResourceUtil.getColor(R.color.color_red_100), ResourceUtil.getColor(R.color.color_white_100)));
            int selectTab = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                // Each tab view comes from the home_page_tab_item layout set in initViews, which
                // holds tv_name.
                TextView tvName = tabLayout.getTabAt(i).findViewById(R.id.tv_name);
                tvName.setTypeface(Typeface.defaultFromStyle(i == selectTab ? Typeface.BOLD : Typeface.NORMAL));
                if (i == selectTab) {
                    tvName.setTextColor((Integer) colorEvaluator.evaluate(scrollProgress, ResourceUtil.getColor(R.color.color_red_100), ResourceUtil.getColor(R.color.color_white_100)));
                } else {
                    tvName.setTextColor((Integer) colorEvaluator.evaluate(scrollProgress, ResourceUtil.getColor(R.color.color_black_33), ResourceUtil.getColor(R.color.color_white_100)));
                }
            }
        }
    }

    /**
     * Reached through the view binding's click listeners; each of the three search views opens
     * search.
     */
    @OnClick({R.id.view_search_mask, R.id.iv_search, R.id.iv_search_white})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.view_search_mask || id == R.id.iv_search || id == R.id.iv_search_white) {
            SearchActivity.start(activity);
        }
    }

    @Override
    public void initViews(View view) {
        stateLayout = view.findViewById(R.id.state_layout);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.smart_tab_layout);
        view.findViewById(R.id.iv_search).setOnClickListener(this::onSearchClick);
        // Pushes the top bar down by the status bar height so it sits below the status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRlTop.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(activity);
        mRlTop.setLayoutParams(layoutParams);
        // The status bar mask spans the status bar plus the distance_48 height.
        layoutParams = (FrameLayout.LayoutParams) mStatusBarMask.getLayoutParams();
        layoutParams.height = ScreenUtil.getStatusBarHeight(activity) + ResourceUtil.getDimensionPixelSize(R.dimen.distance_48);

        tabLayout.setCustomTabView(R.layout.home_page_tab_item, R.id.tv_name);
        // Pager callbacks reach this fragment through the tab layout once loadData calls
        // setViewPager.
        tabLayout.setOnPageChangeListener(this);
        // Retry runs the whole load again.
        stateLayout.setOnRetryClickListener(this::loadData);
        // Paired with removeListener in onDestroyView so the manager stops calling into a
        // destroyed view.
        SigninManager.getInstance().addListener(this);
        StatusBarUtils.setStatusBarDarkMode(activity, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, records a featured exposure and reapplies the status bar mode from the
        // saved scrollProgress.
        if (!hidden) {
            StatsUtils.pageExposedWithoutProps("featured");
            StatusBarUtils.setStatusBarDarkMode(activity, scrollProgress < 1.f);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("featured");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both offsets at zero mean the pager has settled on a page, so there is nothing to blend.
        if (positionOffset == 0 && positionOffsetPixels == 0) {
            return;
        }
        // The last page has no right neighbour, so swiping from it leaves the bar unchanged.
        if (position + 1 < pagerAdapter.getCount()) {
            HomePageChildFragment fragmentNextPosition = (HomePageChildFragment) pagerAdapter.getItem(position + 1);
            HomePageChildFragment fragmentPosition = (HomePageChildFragment) pagerAdapter.getItem(position);
            if (fragmentNextPosition == null || fragmentPosition == null) {
                return;
            }
            // Each child reports its own header alpha, and the bar is blended between the two by
            // the swipe fraction.
            float nextAlpha = fragmentNextPosition.getHeaderAlpha();
            float currentAlpha = fragmentPosition.getHeaderAlpha();

            applyInterpolatedAlpha(positionOffset, currentAlpha, nextAlpha); //position 的导航档与下一个页面的交互效果
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (homePageData == null) {
            return;
        }
        // Section index equals pager position because tabs were added in section order.
        StatsUtils.exposeWithProp("featured", "title", homePageData.sections.get(position).bean.title);
        // Attaches this fragment's setScrollProgress to the newly selected child, so the top bar
        // follows that page's scrolling.
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment != null) {
            ((HomePageChildFragment) fragment).setTranslationListener(this::setScrollProgress);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 滑动过程中的交互效果
     * @param fraction 滑动进度
     * @param x1 当前页面模糊背景 alpha
     * @param x2 下一页 模糊背景 alpha
     */
    private void applyInterpolatedAlpha(float fraction, float x1, float x2) {
        // Linear blend: x1 0.2, x2 1.0 and fraction 0.5 give 0.2 + 0.8 × 0.5 = 0.6. The result
        // drives the same views as applyScrollProgress but does not update the stored
        // scrollProgress.
        float interpolateBackground = x1 + (x2 - x1) * fraction;
        mViewSearMask.setAlpha(interpolateBackground);
        //----------------------------------------------------状态栏蒙层+top
        mViewSearMask.setAlpha(interpolateBackground);
        mIvSearchWhite.setAlpha(interpolateBackground); //白色
        mIvSearch.setAlpha(1 - interpolateBackground);
        mStatusBarMask.setAlpha(1 - interpolateBackground);//蒙层
        StatusBarUtils.setStatusBarDarkMode(activity, interpolateBackground < 1); //状态栏

        // Same tab restyling as applyScrollProgress, driven by the blended value.
        if (viewPager.getAdapter() != null) {
            tabLayout.setSelectedIndicatorColors((Integer) colorEvaluator.evaluate(interpolateBackground, ResourceUtil.getColor(R.color.color_red_100), ResourceUtil.getColor(R.color.color_white_100)));
            int selectTab = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                TextView tvName = tabLayout.getTabAt(i).findViewById(R.id.tv_name);
                tvName.setTypeface(Typeface.defaultFromStyle(i == selectTab ? Typeface.BOLD : Typeface.NORMAL));
                if (i == selectTab) {
                    tvName.setTextColor((Integer) colorEvaluator.evaluate(interpolateBackground, ResourceUtil.getColor(R.color.color_red_100), ResourceUtil.getColor(R.color.color_white_100)));
                } else {
                    tvName.setTextColor((Integer) colorEvaluator.evaluate(interpolateBackground, ResourceUtil.getColor(R.color.color_black_33), ResourceUtil.getColor(R.color.color_white_100)));
                }

            }
        }
    }

    /**
     * Handed to child fragments as their translation listener.
     */
    public void setScrollProgress(float scrollProgress) {
        applyScrollProgress(scrollProgress);
    }

    /**
     * 搜索点击事件
     *
     * @param view 被点击的视图
     */
    void onSearchClick(View view) {
        SearchActivity.start(view.getContext());
    }

    /**
     * 加载网络数据
     */
    @Override
    public void loadData() {
        // The loading view stays until the callbacks below replace it with content, the empty
        // state or the error state.
        stateLayout.showLoading();
        // Registered with addDisposable. The map step runs on the IO thread and both callbacks run
        // on the main thread.
        addDisposable(ApiClient.getInstance().getService(BookApiService.class)
                .getHomePage(0, 0)
                .subscribeOn(Schedulers.io())
                .map(bean -> {
                    // A failed response becomes an exception, which skips the rest of the map and
                    // lands in the error callback.
                    if (!bean.isSuccess()) {
                        throw new Exception(bean.getMessage());
                    }
                    HomePageData data = new HomePageData();
                    data.sections = new ArrayList<>();
                    List<HomePageBean> datas = bean.getValue();
                    // A null or empty list yields data with no sections, which the success
                    // callback shows as the empty state.
                    if (datas == null || datas.isEmpty()) {
                        return data;
                    }
                    // Stores the JSON of the whole list in HomePageChildFragment's cache once per
                    // section, keyed by that section's title.
                    for (HomePageBean homePageBean : datas) {
                        setChildData(datas, homePageBean.title);
                    }
                    // Sign-in info is used only when SigninManager needs no refresh and has info;
                    // otherwise hasSignToday keeps its earlier value. Any exception is logged so
                    // the page still loads.
                    try {
                        SigninInfo signinInfo = SigninManager.getInstance().getSignInInfo();
                        if (!SigninManager.getInstance().shouldRefresh() && signinInfo != null && signinInfo.info != null) {
                            Logger2.debug(tag, "initData has sign ");
                            hasSignToday = signinInfo.info.hasSignToday;
                        }
                    } catch (Exception e) {
                        Logger2.debug(tag, "get sign info error");
                    }
                    // Each bean is stamped with the current login and sign-in flags before
                    // buildArguments packs it. Its items are mapped with the source featured.
                    for (HomePageBean homePageBean : datas) {
                        HomePageData.HomePageSection section = new HomePageData.HomePageSection();
                        section.bean = homePageBean;
                        section.bean.isLogin = UserManager.getInstance().isLoggedIn(); //检测一下登录状态
                        section.bean.hasSignToday = hasSignToday;
                        section.items = BaseItemMapper.mapHomePageWithSource(homePageBean, "featured");
                        data.sections.add(section);
                    }
                    return data;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(homePageData -> {
                    this.homePageData = homePageData;
                    if (homePageData.sections.isEmpty()) { //空页面
                        stateLayout.showEmpty();
                    } else { //有数据
                        stateLayout.clear();
                        // Ends as the last section that has items, or 0 if none does. For example,
                        // item counts 0, 3, 5, 0 select index 2.
                        int selectedIndex = 0;
                        FragmentPagerItems.Creator builder = FragmentPagerItems.with(getContext());
                        for (int i = 0; i < homePageData.sections.size(); i++) {
                            HomePageData.HomePageSection section = homePageData.sections.get(i);
                            Bundle bundle = HomePageChildFragment.buildArguments(section.bean);
                            builder.add(FragmentPagerItem.of(section.bean.title, HomePageChildFragment.class, bundle));
                            if (!section.items.isEmpty()) { //有数据则选中该页面
                                selectedIndex = i;
                            }
                        }
                        this.selectedIndex = selectedIndex;
                        // A fresh adapter replaces any earlier one, so a retry rebuilds every tab.
                        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), builder.create());
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setViewPager(viewPager);
                        // Moving to a nonzero index fires onPageSelected, which attaches the
                        // scroll listener. Index 0 is already current and fires no selection
                        // event, so the listener is attached by hand below.
                        viewPager.setCurrentItem(selectedIndex);
                        if (selectedIndex == 0) {
                            Fragment fragment = pagerAdapter.getItem(selectedIndex);
                            if (fragment != null) {
                                ((HomePageChildFragment) fragment).setTranslationListener(this::setScrollProgress);
                            }
                        }
                    }
                }, error -> {
                    // The stale data is dropped so onPageSelected ignores events, and the loading
                    // view gives way to the error state.
                    Logger2.error(tag, "initData error: ", error);
                    homePageData = null;
                    stateLayout.dismissLoadingOnError();
                }));
    }

    /**
     * Caches the JSON of the given list under the given key.
     */
    private void setChildData(List<HomePageBean> pageBeans, String tag) {
        HomePageChildFragment.putCache(tag, JsonUtil.toJson(pageBeans));
    }

    //是否今日已签到
    public boolean hasSignToday() {
        return hasSignToday;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration made in initViews.
        SigninManager.getInstance().removeListener(this);
    }

    @Override
    public void onSigninInfoChanged(SigninInfo bean) {
        // A null bean or null info counts as not signed in.
        boolean signin = bean != null && bean.info != null ? bean.info.hasSignToday : false;
        // Nothing happens before tabs exist or when the value is unchanged. Otherwise every
        // child's arguments get the value under sign_info, and children that are currently added
        // refresh at once.
        if (pagerAdapter != null && hasSignToday != signin) {
            hasSignToday = signin;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof HomePageChildFragment) {
                    HomePageChildFragment childFragment = (HomePageChildFragment) fragment;
                    Bundle bundle = childFragment.getArguments();
                    if (bundle != null) {
                        bundle.putBoolean("sign_info", signin);
                        if (childFragment.isAdded()) {
                            childFragment.refreshEntry(hasSignToday);
                        }
                    }
                }
            }

        }
    }
}
