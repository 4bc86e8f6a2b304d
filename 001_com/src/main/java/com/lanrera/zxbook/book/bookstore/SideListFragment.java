/*
 * Runs the bookstore screen, with a sidebar list on the left and a child content fragment that
 * shows either a rank list or a category grid. loadData requests the default category page with no
 * URL. The first successful reply builds the sidebar items, and each reply stores its modules on
 * the sidebar marked as picked. selectSideBar then turns the cached modules into rows for the
 * content fragment. Tapping a sidebar item calls requestPage, which reuses cached modules or
 * fetches by the link's path and channel. Pull-to-refresh bumps a per-URL page counter and forces
 * a reload. Network work runs on the io scheduler, results come back on the main thread, and every
 * request ends by stopping the refresh indicator.
 */
package com.lanrera.zxbook.book.bookstore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 侧栏列表容器
 */
public class SideListFragment extends BaseFragment implements RefreshLayout.OnRefreshListener
{

    private BookStoreApi bookStoreApi;
    /**
     * Set by each loadPage call and left null for the default category request; it is the key into
     * pageCounts.
     */
    String currentUrl;
    /**
     * The sidebar index of the last request or selection, or -1 for the first request, before any
     * sidebar exists.
     */
    private int currentPosition;
    /**
     * Only sidebar taps update this; the content fragment's retry button requests the sidebar at
     * this index.
     */
    private int selectedIndex;
    /**
     * selectSideBar uses this field without a null check, so showContentFragment has to create it
     * before any selection runs.
     */
    private RecyclerFragment contentFragment;
    /**
     * Filled once, from the first successful reply. Later replies match their sidebars to these
     * items by index.
     */
    private List<SideBarItem> sideBars = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * Maps each URL to a counter, with the null key for the default request. The counter is sent
     * as the page argument of every API call. Only increasePageCount writes to it, so a URL reads
     * 0 until its first refresh.
     */
    HashMap<String, Integer> pageCounts = new HashMap<>();

    @BindView(R.id.list_view_side)
    RecyclerView mListViewSide;

    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * Always true, so finishRefresh enables pull-to-refresh again after every request.
     */
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookstore_side_list;
    }

    @Override
    public void initViews(View view) {
        ViewHolderFactory.getInstance().register(SideBarItem.class, R.layout.item_bookstore_side_bar, BookStoreSideBarViewHolder.class);
        adapter = new ItemAdapter();
        mListViewSide.setAdapter(adapter);
        mListViewSide.setLayoutManager(new LinearLayoutManager(getContext()));
        bookStoreApi = ApiClient.getInstance().getService(BookStoreApi.class);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object item, int position) {
                // The position indexes sideBars directly, because the adapter is filled from that
                // same list in the same order.
                SideBarItem sideBarItem = sideBars.get(position);
                requestPage(sideBarItem.linkUrl, position);
                // This is updated after the request starts, and the content fragment's retry reads
                // it later to know which sidebar to request again.
                selectedIndex = position;
            }
        });
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // A retry after a whole-screen failure starts over from the default request.
                loadData();
            }
        });
        // 设置刷新监听事件
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The counter goes up before the reload, so the request carries the new value: a URL at 0
        // sends 1 on its first pull.
        increasePageCount();
        reloadCurrentPage();
    }

    public void reloadCurrentPage() {
        // forceUpdate true skips the cached-modules shortcut in loadPage, so a refresh always
        // reaches the network.
        loadPage(currentUrl, currentPosition, true);
    }

    public void increasePageCount() {
        int pageCount = getPageCount();
        // A URL with no entry counts as 0, so its first increment stores 1.
        pageCounts.put(currentUrl, pageCount + 1);
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        mRefreshLayout.setRefreshing(false);
        // Runs in doFinally, after both success and failure.
        mRefreshLayout.setEnabled(isRefreshEnabled());
    }

    public int getPageCount() {
        Integer pageCount = pageCounts.get(currentUrl);
        // A null entry means this URL has never been refreshed, which counts as page 0.
        if (pageCount == null) {
            return 0;
        }
        return pageCount;
    }


    /**
     * This is true only after at least one refresh of currentUrl. onError uses it to keep the
     * content already shown in place of an error.
     */
    public boolean hasPageLoaded() {
        return getPageCount() != 0;
    }

    @Override
    public void loadData() {
        mStateLayout.showLoading();
        Bundle arguments = getArguments();
        String url;
        // A missing or empty linkUrl argument falls back to the default request. An index of -1
        // marks that no sidebar is chosen yet.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("linkUrl"))) {
            url = arguments.getString("linkUrl");
        } else {
            url = null;
        }
        requestPage(url, -1);
    }

    private void loadCategories(Observable<HttpResultBean<BookStoreCategoryBean>> observable, final int requestIndex) {
        // When a sidebar index is known, it is highlighted and any cached content is shown at
        // once, without waiting for the reply.
        if (requestIndex != -1) {
            selectSideBar(requestIndex);
        }

        Consumer<HttpResultBean<BookStoreCategoryBean>> consumer = new Consumer<HttpResultBean<BookStoreCategoryBean>>() {
            @Override
            public void accept(HttpResultBean<BookStoreCategoryBean> result) throws Exception {
                if (!result.isSuccess()) {
                    // Throwing here sends a reply that reports failure down the same path as a
                    // network error, to onError.
                    throw new Exception(result.getMessage());
                }

                int selectSideIndex = requestIndex;
                // The list is empty only before the first successful reply. That decides whether
                // items are built or only updated.
                boolean firstTimeLoad = sideBars.isEmpty();

                BookStoreCategoryBean wrapper = result.getValue();

                for (int i = 0; i < wrapper.sidebars.size(); i++) {
                    BookStoreCategoryBean.SidebarsBean sidebar = wrapper.sidebars.get(i);
                    // Example: sidebars [A, B picked, C] with requestIndex -1 build three items; B
                    // gets the modules, the content fragment is created from B's link, and index 1
                    // is selected.
                    if (firstTimeLoad) {
                        SideBarItem sideBarItem = new SideBarItem(sidebar.name, sidebar.linkUrl);
                        if (sidebar.picked) {
                            sideBarItem.modules = wrapper.modules;
                            showContentFragment(sideBarItem.linkUrl);
                            if (selectSideIndex == -1) {
                                selectSideIndex = i;
                            }
                        }
                        sideBars.add(sideBarItem);
                    } else if (sidebar.picked) {//每次刷新 加载分类
                        sideBars.get(i).modules = wrapper.modules;
                    }
                }
                // The adapter is rebuilt from sideBars before the selection is applied, so the
                // highlight is drawn on the fresh rows.
                adapter.clearItems();
                adapter.addItems(sideBars);
                selectSideBar(selectSideIndex);
            }
        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                Logger2.error(tag, "handleData exception : " + t);
                // After a refresh, a failure only logs, and the content already on screen stays as
                // it is.
                if (hasPageLoaded()) {
                    return;
                }
                // A failure on the first request shows the error on the whole screen. A failure
                // for one sidebar instead empties the content list and shows the error inside the
                // content fragment, whose retry asks for that sidebar again.
                if (requestIndex == -1) {
                    mStateLayout.dismissLoadingOnError();
                } else {
                    mStateLayout.clear();
                    ItemAdapter adapter = contentFragment.getAdapter();
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                    contentFragment.getStateLayout().dismissLoadingOnError();
                }
            }
        };

        // doFinally stops the refresh spinner whether the request succeeds or fails.
        addDisposable(observable
                // 请求数据线程
                .subscribeOn(Schedulers.io())
                // 处理结果线程
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::finishRefresh)
                .subscribe(consumer, onError));
    }

    private void showContentFragment(String linkUrl) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Uri uri = Uri.parse(linkUrl);
        // Links whose path is "/ranklist" get a rank list and every other path gets the category
        // grid; the same test appears in loadPage and selectSideBar.
        if (uri.getPath().equals("/ranklist")) {
            contentFragment = createFragment(new Bundle(), RankListFragment.class);
        } else {
            contentFragment = createFragment(new Bundle(), CategoryListFragment.class);
        }
        fragmentTransaction.replace(R.id.fl_list_container, contentFragment);
        // The transaction runs now instead of being posted, so the new fragment is in place before
        // its state layout is used just below.
        fragmentTransaction.commitNowAllowingStateLoss();
        contentFragment.getStateLayout().setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // The retry reads selectedIndex when it is tapped, not when the fragment is
                // created, so it follows later sidebar taps.
                SideBarItem sideBarItem = sideBars.get(selectedIndex);
                requestPage(sideBarItem.linkUrl, selectedIndex);
            }
        });
    }

    private void requestPage(String linkUrl, int requestIndex) {
        // This is a non-forced load, so a sidebar that already has modules is shown from the cache
        // and not fetched again.
        loadPage(linkUrl, requestIndex, false);
    }

    private void loadPage(String linkUrl, int requestIndex, boolean forceUpdate) {
        // These are recorded before any early return, so a later refresh reloads this URL and
        // position even when the cache answered.
        this.currentUrl = linkUrl;
        this.currentPosition = requestIndex;
        if (requestIndex != -1) {
            selectSideBar(requestIndex);
            // already loaded sidebar content is reused unless a refresh is forced
            if (!forceUpdate && !sideBars.isEmpty() && sideBars.get(requestIndex).modules != null) {
                return;
            }
        }
        Observable<HttpResultBean<BookStoreCategoryBean>> observable;
        // A null link means the default category request, paged by the null-key counter.
        if (linkUrl == null) {
            observable = bookStoreApi.getCategory(getPageCount());
            loadCategories(observable, requestIndex);
            return;
        }
        Uri uri = Uri.parse(linkUrl);
        // A rank list is fetched by its channel and type query values; any other link is fetched
        // by its channel alone.
        if (uri.getPath().equals("/ranklist")) {
            String ranklistChannel = uri.getQueryParameter("channel");
            String ranklistType = uri.getQueryParameter("type");
            Logger2.debug(tag, "load page ranklist channel = " + ranklistChannel + " type = " + ranklistType);
            observable = bookStoreApi.getRankList(ranklistChannel, ranklistType, getPageCount());
        } else {
            String channel = uri.getQueryParameter("channel");
            Logger2.debug(tag, "load page channel = " + channel);
            observable = bookStoreApi.getCategoryList(channel, getPageCount());
        }
        loadCategories(observable, requestIndex);
    }

    private void selectSideBar(int j) {
        // Exactly one item is flagged as selected when j is in range; an index outside the list
        // flags none.
        currentPosition = j;
        for (int i = 0; i < sideBars.size(); i++) {
            SideBarItem sideBar = sideBars.get(i);
            if (i == j) {
                sideBar.selected = true;
            } else {
                sideBar.selected = false;
            }
        }

        // Both state layouts are cleared before new content is shown, so no loading or error
        // overlay stays on top of it.
        contentFragment.getStateLayout().clear();
        mStateLayout.clear();
        adapter.notifyDataSetChanged();
        SideBarItem sideBar = sideBars.get(j);
        // With no modules cached, the content is left as it is; the reply's consumer calls this
        // method again once the modules are stored.
        if (sideBar.modules != null) {
            Uri uri = Uri.parse(sideBar.linkUrl);
            if (uri.getPath().equals("/ranklist")) {
                Logger2.debug(tag, "show rank list view");
                // The child fragment is swapped only when its type does not match, so switching
                // between two category sidebars keeps the same grid fragment.
                if (!(contentFragment instanceof RankListFragment)) {
                    showContentFragment(sideBar.linkUrl);
                }
                List<RankListItem> items = new ArrayList<>();
                for (BookStoreCategoryBean.ModulesBean moduleBean : sideBar.modules) {
                    // Only "ranklist" modules add rows, and their items are flattened in server
                    // order.
                    if ("ranklist".equals(moduleBean.type)) {
                        for (BookStoreCategoryBean.ModulesBean.ItemsBean item : moduleBean.items) {
                            items.add(new RankListItem(item.bookId, item.author, item.name, item.shortDesc, item.coverUrl));
                        }
                    }
                }
                contentFragment.setData(items);
                // Rank lists report exposure under "booklist", and category views report under
                // "book_store".
                StatsUtils.exposeWithProp("booklist", "title", sideBar.name);
            } else {
                Logger2.debug(tag, "show category view");
                if (contentFragment instanceof RankListFragment) {
                    showContentFragment(sideBar.linkUrl);
                }
                List<ArchItem> items = new ArrayList<>();
                // Entry and category rows keep the server's module order, and other module types
                // are skipped. k is the item's position within its own module and goes into its
                // stat info.
                for (BookStoreCategoryBean.ModulesBean moduleBean : sideBar.modules) {
                    if ("entry".equals(moduleBean.type)) {
                        for (int k = 0; k < moduleBean.items.size(); k++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean item = moduleBean.items.get(k);
                            EntryItem entryItem = new EntryItem(item.title, item.linkUrl);
                            entryItem.stat = new StatModuleInfo(item.id, item.name, k, "book_store", moduleBean.type);
                            items.add(entryItem);
                        }
                    } else if ("category".equals(moduleBean.type)) {
                        for (int k = 0; k < moduleBean.items.size(); k++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean item = moduleBean.items.get(k);
                            CategoryItem categoryItem = new CategoryItem(item.id, item.pid, item.channel, item.name, item.imgUrl, item.linkUrl);
                            categoryItem.stat = new StatModuleInfo(item.id, item.name, k, "book_store", moduleBean.type);
                            items.add(categoryItem);
                        }
                    }
                }
                contentFragment.setData(items);
                StatsUtils.exposeWithProp("book_store", "title", sideBar.name);
            }
        }
    }
}
