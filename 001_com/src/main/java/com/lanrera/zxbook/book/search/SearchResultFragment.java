/*
 * Runs a keyword search through BookApiService and pages the mapped results into a list adapter
 * wrapped by a HeaderFooterAdapter, whose footer shows paging and error states. When a first page
 * has no results, hot word suggestions replace the list. The parent fragment, reached as
 * SearchHost, receives the filter dialog callback and the first page's special items. A filter
 * change starts a new search with a fresh search id. The offset field is advanced before each
 * request and rolled back when the request fails. Item clicks are turned into stat reports
 * according to the item's type.
 */
package com.lanrera.zxbook.book.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.HeaderFooterAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.LoadMoreListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.beans.SearchBean;
import com.lanrera.zxbook.book.search.items.BookInfoItem;
import com.lanrera.zxbook.book.search.items.FreelistItem;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.ListItem;
import com.lanrera.zxbook.book.search.items.PlaceholderItem;
import com.lanrera.zxbook.book.search.items.SearchCountItem;
import com.lanrera.zxbook.book.search.items.SearchItem;
import com.lanrera.zxbook.book.search.items.SearchLabelItem;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.SearchResultItem;
import com.lanrera.zxbook.book.search.items.StatefulSearchItem;
import com.lanrera.zxbook.book.search.views.ActionBookViewHolder;
import com.lanrera.zxbook.book.search.views.AddBookshelfViewHolder;
import com.lanrera.zxbook.book.search.views.AuthorViewHolder;
import com.lanrera.zxbook.book.search.views.BlankViewHolder;
import com.lanrera.zxbook.book.search.views.CategoryViewHolder;
import com.lanrera.zxbook.book.search.views.CountViewHolder;
import com.lanrera.zxbook.book.search.views.CoverBookViewHolder;
import com.lanrera.zxbook.book.search.views.SearchMoreViewHolder;
import com.lanrera.zxbook.book.search.views.SearchWordViewHolder;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.LoadMoreFooterView;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BookListFragment implements SearchFilterDialog.FilterListener {
    private static final String TAG = "ResultFragment";

    /**
     * updateFilters reports whether any value changed, and that result decides whether a new
     * search starts from offset 0.
     */
    FilterState filterState = new FilterState();
    private BookApiService bookApiService;
    private HeaderFooterAdapter headerFooterAdapter;
    private String keyWord;
    private String source;
    /**
     * The next offset to ask for. requestSearchPage adds pageSize before sending and the error
     * handler subtracts it: with a page size of 10, the first request sends 0 and leaves 10 here,
     * and a failure brings it back to 0.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Stamped on mapped items and on stat events. loadData takes the current id, and
     * trackSearchStart takes a new one.
     */
    private int searchId;
    /**
     * Holds the latest search subscription, so that a first-page request can cancel a reply that
     * is still pending.
     */
    private io.reactivex.disposables.Disposable searchDisposable;

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // The parent fragment must implement SearchHost, or this cast throws. The parent calls
        // back here when the filter dialog is confirmed.
        getSearchHost().setFilterListener(this::onFilterConfirm);
        // Maps each item class to its layout and view holder on the shared factory. This must
        // happen before the adapter binds items of these types.
        ViewHolderFactory.getInstance().register(PlaceholderItem.class, R.layout.item_search_empty, BlankViewHolder.class);
        ViewHolderFactory.getInstance().register(SearchItem.class, R.layout.book_list_one_book_download, ActionBookViewHolder.class);
        ViewHolderFactory.getInstance().register(BookInfoItem.class, R.layout.search_result_author, AuthorViewHolder.class);
        ViewHolderFactory.getInstance().register(SearchResultCategory.class, R.layout.search_result_category, CategoryViewHolder.class);
        ViewHolderFactory.getInstance().register(FreelistItem.class, R.layout.search_result_free, CoverBookViewHolder.class);
        ViewHolderFactory.getInstance().register(ListItem.class, R.layout.book_list_four_book_one_row_search_result, SearchMoreViewHolder.class);
        ViewHolderFactory.getInstance().register(SearchResultItem.class, R.layout.book_list_book_search_result_exact, AddBookshelfViewHolder.class);
        ViewHolderFactory.getInstance().register(StatefulSearchItem.class, R.layout.book_list_title_search, SearchWordViewHolder.class);
        ViewHolderFactory.getInstance().register(SearchCountItem.class, R.layout.search_result_count_title, CountViewHolder.class);

        RecyclerView recyclerView = getRecyclerView();
        // Wraps the base list adapter so a footer can show loading, empty, error and no-more
        // states. Items go into getAdapter(), but change notifications go through headerFooterAdapter.
        headerFooterAdapter = new HeaderFooterAdapter(getAdapter());
        recyclerView.setAdapter(headerFooterAdapter);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.colorWhite));

        bookApiService = ApiClient.getInstance().getService(BookApiService.class);
        LoadMoreFooterView footerView = new LoadMoreFooterView(activity);
        footerView.setEmptyText(ResourceUtil.getString(R.string.book_list_empty));
        headerFooterAdapter.setLoadMoreView(footerView);
        headerFooterAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRetry() {
                // Sends the offset field as it stands. After a failed second page the field is
                // back at 10, so the retry asks for the same page again.
                requestSearchPage(offset, pageSize, keyWord, filterState);
            }

            @Override
            public void onStateClick(int state) {
                // Only footer state 2 reloads; the footer is reset with showEmpty before the
                // request goes out.
                if (state == 2) {
                    headerFooterAdapter.showEmpty();
                    requestSearchPage(offset, pageSize, keyWord, filterState);
                }
            }
        });
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                headerFooterAdapter.showEmpty();
                stateLayout.showLoading();
                // Goes through searchFromStart, which resets the filters to empty. If a filter was
                // set, the search restarts at 0 with a new search id; otherwise the current offset
                // field is sent.
                search(offset, pageSize, keyWord);
            }
        });
        // Stays until a reply calls stateLayout.clear or showError.
        stateLayout.showLoading();
        stateLayout.setBackgroundColor(ResourceUtil.getColor(R.color.color_white_100));
        setRefreshEnabled(false);
    }

    @Override
    public boolean isPagingEnabled() {
        // Paging in the base class is turned off; further pages here come from requestSearchPage
        // calls made by the listeners and the filter callback.
        return false;
    }

    @Override
    public void refresh() {
        search(offset, pageSize, keyWord);
    }

    void search(int offset, int size, String keyWord) {
        searchFromStart(offset, size, keyWord);
    }

    //input key word search
    void searchFromStart(int offset, int size, String keyWord) {
        // updateFilters("", "", "") is true only when some filter was set, for example a pay type
        // of "free". In that case the search is tracked as new and sent from 0; otherwise the
        // caller's offset passes through unchanged.
        if (filterState.updateFilters("", "", "")) {
            trackSearchStart();
            // Only the local argument needs resetting here, because trackSearchStart has already
            // set the field to 0.
            offset = 0; //search should start from zero
        }
        requestSearchPage(offset, size, keyWord, filterState);
    }

    private void trackSearchStart() {
        // Must run before requestSearchPage, which adds pageSize to this field. The new search id
        // is logged with the keyword.
        this.offset = 0;
        headerFooterAdapter.showEmpty();
        searchId = SearchActivity.nextSearchId();
        Map<String, String> param = new HashMap<>();
        param.put("search_id", String.valueOf(searchId));
        param.put("search_key_word", keyWord);
        param.put("source", "search_key_word_from_filter");
        StatsUtils.StatDelegateHolder.onEvent("search_trigger", "search", param);
    }

    void requestSearchPage(int offset, int size, String keyword, @Nullable FilterState filterState) {
        Log.i(TAG, "search: ");
        // The field is advanced whatever the outcome, while the argument is the offset actually
        // sent. Example: argument 0 leaves the field at 10.
        this.offset += pageSize;
        // Only non-empty filters are sent; a null state sends none.
        Map<String, String> params = FilterState.toParams(filterState);
        // A first-page request replaces the list, so any reply still pending is dropped.
        if (offset == 0 && searchDisposable != null) {
            searchDisposable.dispose();
        }
        // The request runs on the IO scheduler and its reply is handled on the main thread.
        // doOnSubscribe shows full-screen loading only while the list is empty.
        addDisposable(searchDisposable = bookApiService.search(keyword, offset, size, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSubscribed)
                .subscribe(resultBean -> {
                    if (!resultBean.isSuccess()) {
                        // Thrown so that an unsuccessful reply reaches the error handler below and
                        // gets the same offset rollback.
                        throw new Exception(resultBean.getMessage());
                    }
                    SearchBean bean = resultBean.getValue();
                    // Special items and local visibility go to the host only on the first page;
                    // later pages leave the host's header untouched.
                    if (offset == 0) {
                        List<ArchItem> heads = convertResultItems(bean.special, keyword, "special");
                        getSearchHost().setResultItems(heads);
                        getSearchHost().setLocalVisible(!bean.local);
                    }
                    List<HomePageBean.ModuleBean.ItemsBean> resultItems = bean.result;
                    // A null result list goes straight to hot words without adding result items.
                    if (resultItems == null) {
                        stateLayout.clear();
                        loadHotwords();
                        return;
                    }
                    List<ArchItem> items = convertResultItems(resultItems, keyword, "result");
                    stateLayout.clear();
                    // A first page replaces the list and puts a count header first when totalRow
                    // is above 0.
                    if (offset == 0) {
                        getAdapter().clearItems();
                        ArchItem item = buildRequest(bean.totalRow);
                        if (item != null) {
                            getAdapter().addItem(item);
                        }
                    }
                    getAdapter().addItems(items);
                    // Notified through the wrapper, since it owns the adapter positions, footer
                    // included.
                    headerFooterAdapter.notifyDataSetChanged();
                    if (!bean.hasMore) {
                        headerFooterAdapter.showLoading();
                    }
                    // An empty first page shows hot words, which replace the list; an empty later
                    // page only appends nothing.
                    if (items.isEmpty() && offset == 0) {//关键字无结果
                        loadHotwords();
                    }
                }, e -> {
                    Logger2.error(TAG, "loadPage exception : " + e);
                    // Undoes the advance made before the request, and the guard keeps the field
                    // from going below 0. Example: a field of 20 drops to 10 and the footer shows
                    // no-more; a field of 10 drops to 0 and the full-screen error appears.
                    if (this.offset >= pageSize)
                        this.offset -= pageSize;
                    if (this.offset == 0) {
                        // A field of 0 means the first page failed, so the footer is hidden and
                        // the full-screen error with its retry button takes over.
                        headerFooterAdapter.showError();
                        headerFooterAdapter.hideFooter();
                        stateLayout.showError("网络异常，请重新加载");
                    } else {
                        headerFooterAdapter.showNoMore();
                    }
                }));
    }

    /**
     * Hot words are asked for from the first page.
     */
    private int getHotwordScope() {
        // Always 0, and sent as the second argument of getSearchHotword.
        return 0;
    }

    private void onSubscribed(io.reactivex.disposables.Disposable disposable) {
        // A later page keeps the visible list instead of covering it with the loading view.
        if (getAdapter().getItemCount() == 0) {
            stateLayout.showLoading();
        }
    }

    private ArchItem buildRequest(int totalRow) {
        // Returns null for a zero or negative total, so no count header is added.
        if (totalRow > 0) {
            return new SearchCountItem(totalRow);
        }
        return null;
    }

    @NonNull
    private List<ArchItem> convertResultItems(List<HomePageBean.ModuleBean.ItemsBean> src, String key, String source) {
        // Tags each item with the page name, the keyword, the section ("special" or "result") and
        // the current searchId, so that clicks can be tied to this search.
        return BaseItemMapper.mapSearchItems(src, "search_result", key, source, searchId);
    }

    private void loadHotwords() {
        addDisposable(bookApiService.getSearchHotword(20, getHotwordScope())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSubscribed)
                .subscribe(resultBean -> {
                    List<HotwordBean> beans = resultBean.getValue();
                    // Any exception thrown in this callback, including for an empty list, goes to
                    // the error handler below.
                    if (!resultBean.isSuccess() || beans.isEmpty()) {
                        throw new Exception(resultBean.getMessage());
                    }
                    stateLayout.clear();
                    ((SearchActivity) activity).setHintText(beans.get(0).keyword);
                    getAdapter().clearItems();
                    // The list is rebuilt as a placeholder, a label, and then each hot word with
                    // its index as its position.
                    getAdapter().addItem(new PlaceholderItem());
                    getAdapter().addItem(new SearchLabelItem("猜你喜欢", false));
                    for (int i = 0; i < beans.size(); i++) {
                        HotwordBean hotword = beans.get(i);
                        HotWordItem item = new HotWordItem(hotword.keyword, hotword.subtitle, i);
                        getAdapter().addItem(item);
                    }
                    headerFooterAdapter.showLoading();
                    headerFooterAdapter.notifyDataSetChanged();
                }, e -> {
                    Logger2.error(TAG, "initData exception : " + e);
                    stateLayout.clear();
                    // Even on failure the list is cleared down to a placeholder, so results from
                    // an earlier search do not remain.
                    getAdapter().clearItems();
                    getAdapter().addItem(new PlaceholderItem());
                    headerFooterAdapter.notifyDataSetChanged();
                }));
    }

    @Override
    public void loadData() {
        // Reads the keyword and source and reports the page exposure. It takes the current search
        // id without starting a new one, and sends no request itself.
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyWord = arguments.getString("key_word");
            source = arguments.getString("source");
            Map<String, String> param = new HashMap<>();
            param.put("search_key_word", keyWord);
            param.put("search_source", source);
            StatsUtils.pageExposed("search_result", param);
        }
        searchId = SearchActivity.currentSearchId();
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object value, int position) {
        super.onItemAction(action, value, position);
        switch (action) {
            case CHARGE_TO_SEARCH_HOT_WORD:
                HotWordItem data = (HotWordItem) value;
                ((SearchActivity) activity).submitSearch("history", data.word);
                break;
            default:
                break;
        }
        // The cast shows that SearchResultItem is a SearchItem. This branch must come before the
        // plain SearchItem check, or that check would catch these items and report only a generic
        // click.
        if (value instanceof SearchResultItem) {
            SearchItem item = (SearchItem) value;
            switch (action) {
                case COMMON_ITEM_CLICK:
                    if (item.stat != null) {
                        item.stat.click();
                    }
                    break;
                case TO_READER:
                    if (item.stat != null) {
                        item.stat.report("click_result_exact_reader", "reader");
                    }
                    break;
                case ADD_TO_BOOK_SHELF:
                    if (item.stat != null) {
                        item.stat.report("click_result_exact_add_bookshelf", "shelf");
                    }
                    break;
                default:
                    break;
            }
        } else if (value instanceof SearchItem) {
            SearchItem item = (SearchItem) value;
            if (item.stat != null) {
                item.stat.click();
            }
        } else if (value instanceof BookInfoItem) {
            StatItemInfo itemInfo = ((BookInfoItem) value).getItemInfo();
            if (itemInfo != null) {
                StatsUtils.reportItemClick(itemInfo);
            }
        } else if (value instanceof SearchResultCategory) {
            StatItemInfo itemInfo = ((SearchResultCategory) value).getItemInfo();
            if (itemInfo != null) {
                StatsUtils.reportItemClick(itemInfo);
            }
        } else if (value instanceof FreelistItem) {
            StatItemInfo itemInfo = ((FreelistItem) value).getItemInfo();
            if (itemInfo != null) {
                StatsUtils.reportItemClick(itemInfo);
            }
        }
    }

    @Override
    public void onFilterConfirm(@NonNull String payType, @NonNull String endStatus, @NonNull String wordCondition) {
        Logger2.info(TAG, "onFilterChange() called with: payType = [" + payType + "], endStatus = [" + endStatus + "], size = [" + wordCondition + "]");
        // Only a real change starts a new search. trackSearchStart sets the offset field to 0, so
        // the request is sent from 0, which also cancels any pending search.
        if (filterState.updateFilters(payType, endStatus, wordCondition)) {
            trackSearchStart();
            requestSearchPage(offset, pageSize, keyWord, filterState);
        }
    }

    public SearchHost getSearchHost() {
        // Throws ClassCastException if the parent fragment is not a SearchHost, and returns null
        // when there is no parent.
        return (SearchHost) getParentFragment();
    }

    /**
     * Holds the three filter strings; an empty string means that filter is off.
     */
    public static class FilterState {
        @NonNull
        String payType = "";
        @NonNull
        String endStatus = "";
        @NonNull
        String wordCondition = "";

        public boolean updateFilters(@NonNull String payType, @NonNull String endStatus, @NonNull String wordCondition) {
            // All three fields are compared before any is overwritten, so the result compares old
            // values with new. The fields are written even when nothing changed.
            boolean modified = !TextUtils.equals(this.payType, payType)
                    || !TextUtils.equals(this.endStatus, endStatus)
                    || !TextUtils.equals(this.wordCondition, wordCondition);
            this.payType = payType;
            this.endStatus = endStatus;
            this.wordCondition = wordCondition;
            return modified;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // a missing filter counts as equal to an empty one
            if (other == null) {
                return TextUtils.isEmpty(payType) && TextUtils.isEmpty(endStatus) && TextUtils.isEmpty(wordCondition);
            }
            if (!(other instanceof FilterState)) {
                return false;
            }
            FilterState filterState = (FilterState) other;
            // TextUtils.equals also treats two null strings as equal.
            return TextUtils.equals(payType, filterState.payType)
                    && TextUtils.equals(endStatus, filterState.endStatus)
                    && TextUtils.equals(wordCondition, filterState.wordCondition);
        }

        private static Map<String, String> toParams(@Nullable FilterState filterState) {
            // Null gives an empty map. Otherwise each key is added only for a non-empty value: a
            // pay type of "free" with the other two empty gives {payType=free}.
            if (filterState == null) {
                return new HashMap<>();
            }
            HashMap<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(filterState.payType)) {
                map.put("payType", filterState.payType);
            }
            if (!TextUtils.isEmpty(filterState.endStatus)) {
                map.put("endStatus", filterState.endStatus);
            }
            if (!TextUtils.isEmpty(filterState.wordCondition)) {
                map.put("wordCondition", filterState.wordCondition);
            }
            return map;
        }
    }
}
