/*
 * Shows book-list pages reached through a link. start puts the link in the intent, and loadData
 * reads pageType, pageId and showType from its query, fetches the page list and builds one
 * BookListFragment tab per chosen bean. In showType 1 a single page is shown, the tab strip is
 * hidden and the title bar shows the bean title. In showType 0 every bean gets a tab and the title
 * bar is cleared. onPageSelected restyles the tabs in tab mode and reports a booklist exposure.
 */
package com.lanrera.zxbook.book.homepage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageListActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener{

    /**
     * The link travels as the linkUrl extra and is parsed again on every load, including retries.
     */
    public static void start(final Context context, final String linkUrl) {
        Intent intent = new Intent(context, PageListActivity.class);
        intent.putExtra("linkUrl", linkUrl);
        context.startActivity(intent);
    }

    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.stl_tab)
    SmartTabLayout mStlTab;
    @BindView(R.id.view_page)
    ViewPager mViewPage;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    /**
     * 1 means a single page and 0 means tabs. It is set from the link, then overridden by the
     * response size and the final tab count.
     */
    private int showType;
    private String pageType;
    private long pageId;
    /**
     * Created on each successful load and null until then.
     */
    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_page_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                loadData();
            }
        });

        // Tabs use the same item layout as the home page, and onPageSelected restyles their
        // tv_name.
        mStlTab.setCustomTabView(R.layout.home_page_tab_item, R.id.tv_name);
        mStlTab.setOnPageChangeListener(this);
    }

    @Override
    public void loadData() {
        mStateLayout.showLoading();
        String linkUrl = getIntent().getStringExtra("linkUrl");
        Uri uri = Uri.parse(linkUrl);
        pageType = uri.getQueryParameter("pageType");
        // A missing pageId parses to 0, meaning no particular page. showType is read only when
        // pageId is nonzero; otherwise it keeps its current value, which is 0 on the first load.
        pageId = StringUtil.parseLong(uri.getQueryParameter("pageId"), 0L);
        if (pageId != 0) {
            showType = StringUtil.parseInt(uri.getQueryParameter("showType"), 0);
        }

        // Registered with addDisposable, with both callbacks on the main thread.
        addDisposable(ApiClient.getInstance().getService(BookApiService.class)
                .getPageList(pageId, pageType, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean>> bean) throws Exception {
                        // RxJava routes an exception thrown in this consumer to the error consumer
                        // below.
                        if (!bean.isSuccess()) {
                            throw new Exception(bean.getMessage());
                        }
                        List<HomePageBean> datas = bean.getValue();
                        FragmentPagerItems.Creator builder = FragmentPagerItems.with(PageListActivity.this);
                        int selectTab = 0;
                        // Zero or one bean forces single-page mode.
                        if (datas.size() <= 1) {
                            showType = 1;
                        }
                        if (showType == 1) {
                            // Keeps only the first bean whose id equals pageId, or the first bean
                            // when pageId is 0. If nothing matches, no tab is added and the empty
                            // state follows.
                            for (HomePageBean pageBean : datas) {
                                if (pageId == 0 || pageId == pageBean.id) {
                                    Bundle bundle = BookListFragment.createArguments(pageBean, BaseItemMapper.mapHomePageWithSource(pageBean, "booklist"));
                                    builder.add(FragmentPagerItem.of(pageBean.title, BookListFragment.class, bundle));
                                    mTitleView.setTitle(pageBean.title);
                                    break;
                                }
                            }
                        } else {
                            // Every bean becomes a tab. The selected tab is the last one whose
                            // modules is non-null; for example, non-null modules at indexes 0 and
                            // 2 of three select 2.
                            for (int i = 0; i < datas.size(); i++) {
                                HomePageBean pageBean = datas.get(i);
                                Bundle bundle = BookListFragment.createArguments(pageBean, BaseItemMapper.mapHomePageWithSource(pageBean, "booklist"));
                                builder.add(FragmentPagerItem.of(pageBean.title, BookListFragment.class, bundle));
                                if (pageBean.modules != null) {
                                    selectTab = i;
                                }
                            }
                        }
                        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), builder.create());
                        mViewPage.setAdapter(pagerAdapter);
                        // The tab count decides the final mode. A single tab sets showType to 1
                        // even when the link asked for tabs, which turns off tab styling in
                        // onPageSelected.
                        int count = pagerAdapter.getCount();
                        if (count == 0) {
                            mStateLayout.showEmpty();
                        } else if (count == 1) {
                            showType = 1;
                            mStateLayout.clear();
                            mStlTab.setVisibility(View.GONE);
                            mViewPage.setCurrentItem(selectTab);
                            // The offscreen limit equals the page count, so every page stays
                            // loaded.
                            mViewPage.setOffscreenPageLimit(pagerAdapter.getCount());
                        } else {
                            showType = 0;
                            mStateLayout.clear();
                            mStlTab.setVisibility(View.VISIBLE);
                            // With several tabs the title bar is cleared and the tab strip carries
                            // the page titles.
                            mTitleView.setTitle("");
                            mStlTab.setViewPager(mViewPage);
                            mViewPage.setCurrentItem(selectTab);
                            mViewPage.setOffscreenPageLimit(pagerAdapter.getCount());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors, including a failed response, dismiss the loading view and are
                        // logged.
                        mStateLayout.dismissLoadingOnError();
                        Logger2.error(tag, "init data exception : " + throwable);
                    }
                }));
    }

    private void reportPageStat() {
        // Reports the current tab's title and the link's pageType under booklist; skipped while
        // the pager view is null.
        if (mViewPage != null) {
            int currentItem = mViewPage.getCurrentItem();
            String title = pagerAdapter.getPageTitle(currentItem).toString();
            Map<String, String> props = new HashMap<>();
            props.put("title", title);
            props.put("page_type", pageType);
            StatsUtils.pageExposed("booklist", props);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only tab mode restyles tabs: the selected tab is red and bold, the rest color_black_33
        // and normal.
        if (showType == 0) {
            int childCount = pagerAdapter.getCount();
            for (int i = 0; i < childCount; i++) {
                TextView tvName = mStlTab.getTabAt(i).findViewById(R.id.tv_name);
                tvName.setTextColor(getResources().getColor(i == position ? R.color.color_red_100 : R.color.color_black_33));
                tvName.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
        reportPageStat();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
