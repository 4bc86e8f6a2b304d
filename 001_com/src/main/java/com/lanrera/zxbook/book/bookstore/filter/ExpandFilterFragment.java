/*
 * Shows a paged list of books for one category, filtered by sub-category, pay type, serial status,
 * word count and sort order. loadData reads the fragment arguments, fetches the sub-category list
 * and fills four tag views through bindFilterLists. Tag and button handlers write the chosen
 * values into fields, and resetList clears the list so the next loadNextPage call sends those
 * values with the offset held in start. requestConditionQuery advances start before each request,
 * steps it back on failure, and maps each returned book into a list item that carries stat info.
 * Scroll and expand events animate the list's top padding through one shared animator, which
 * onDestroyView cancels.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.HeaderFooterAdapter;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.LoadMoreListener;
import com.lanrera.zxbook.base.arch.SpaceData;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.SearchKeywordInfo;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.bookstore.BookStoreApi;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpandFilterFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.expandTagViewFirst)
    ExpandTagView mExpandTagViewFirst;
    @BindView(R.id.expandTagViewSecond)
    ExpandTagView mExpandTagViewSecond;
    @BindView(R.id.collapseLayout)
    CollapseLayout mCollapseLayout;
    @BindView(R.id.collapseLayout_filter)
    CollapseLayout mCollapseLayoutFilter;
    @BindView(R.id.expandTagViewThird)
    ExpandTagView mExpandTagViewThird;
    @BindView(R.id.expandTagViewFourth)
    ExpandTagView mExpandTagViewFourth;
    @BindView(R.id.tv_sort_default)
    TextView mTvSortDefault;
    @BindView(R.id.tv_sort_popular)
    TextView mTvSortPopular;
    @BindView(R.id.iv_filter)
    ImageView mIvFilter;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.tv_sort_word_all)
    TextView mTvSortWordAll;
    @BindView(R.id.tv_ok)
    TextView mTvOk;
    @BindView(R.id.mask)
    View mMaskView;
    /**
     * Rebuilt by bindFilterLists. Tag handlers index into these with the tag view's selected
     * position, so each group's order must match the tags shown.
     */
    private FilterGroup categoryFilters;
    private FilterGroup payTypeFilters;
    private FilterGroup endStatusFilters;
    private FilterGroup wordCountFilters;
    private BookStoreApi bookStoreApi;
    /**
     * Category sent with every query. It starts from the "id" argument and is replaced when a
     * sub-category tag is chosen.
     */
    private int categoryId;
    private HeaderFooterAdapter adapter;
    /**
     * Offset of the next page to request. requestConditionQuery adds pageSize before the request
     * goes out, so after the first page (offset 0) is requested it holds 10.
     */
    private int start = 0;
    private int pageSize = 10;
    /**
     * Empty or null means no filter. The stat map sends "default" in that case, while the API call
     * receives the raw value.
     */
    private String endStatus;
    private String payType;
    private String sortCondition;
    private String pageName;
    /**
     * Starts at "all", matching the tv_sort_word_all button that bindFilterLists marks selected.
     */
    private String wordCondition = "all";
    private final String endStatusKey = "endStatus";
    private final String payTypeKey = "payType";
    private final String wordConditionKey = "wordCondition";
    /**
     * Shared by animateRecyclerPadding and resetRecyclerPadding. Each cancels a running animation
     * before replacing it, so two animations never write the padding at once.
     */
    private ValueAnimator animator;
    /**
     * Duration in milliseconds for padding changes driven by scrolling.
     */
    private final int scrollAnimDuration = 400;
    /**
     * Stat context created in loadData. Every mapped list item gets a StatModuleInfo built on it.
     */
    private SearchKeywordInfo statTracker;

    public ExpandFilterFragment() {
    }

    /**
     * Reads the title and categoryId query parameters of url, passing 0 to parseInt as the
     * fallback for categoryId. No parent item is passed, since a URL carries none.
     */
    public static void openFromUrl(Context context, String title, String url) {
        Uri uri = Uri.parse(url);
        String pageName = uri.getQueryParameter("title");
        int categoryId = StringUtil.parseInt(uri.getQueryParameter("categoryId"), 0);
        openConditionTitle(context, title, pageName, categoryId, null);
    }

    /**
     * Starts TitleActivity with extras under "title", "type", "id", "pageName" and "parent_item".
     * loadData reads the last three keys back from the fragment arguments.
     */
    public static void openConditionTitle(Context context, String title, String pageName, int categoryId, SearchItemInfo parentItem) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "contidition_query");
        intent.putExtra("id", categoryId);
        intent.putExtra("pageName", pageName);
        intent.putExtra("parent_item", parentItem);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_expand_filter;
    }

    @Override
    public void initViews(View view) {
        // Registering ConditionQueryItem lets the item adapter build ConditionQueryViewHolder rows
        // from the items that requestConditionQuery adds.
        ViewHolderFactory.getInstance().register(ConditionQueryItem.class, R.layout.item_bookstore_condition_query, ConditionQueryViewHolder.class);
        adapter = new HeaderFooterAdapter(new ItemAdapter());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The footer shows the load-more states, with the book_list_empty text for the empty
        // state.
        LoadMoreFooterView footerView = new LoadMoreFooterView(activity);
        footerView.setEmptyText(ResourceUtil.getString(R.string.book_list_empty));
        adapter.setLoadMoreView(footerView);
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRetry() {
                ExpandFilterFragment.this.loadNextPage();
            }

            // For state 2 the footer returns to the empty state and the next page is requested;
            // other states are ignored.
            @Override
            public void onStateClick(int state) {
                if (state == 2) {
                    adapter.showEmpty();
                    loadNextPage();
                }
            }
        });
        adapter.getItemAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object data, int position) {
                // The clicked data is cast to ConditionQueryItem, and its bookId opens the detail
                // page.
                ConditionQueryItem item = (ConditionQueryItem) data;
                BookDetailActivity.start(activity, item.bookId, "ExpandFilterFragment Click");
            }
        });
        mExpandTagViewFirst.addListener(new ExpandTagView.OnTagListener() {
            @Override
            public void onExpandChanged(boolean expand) {
                // The padding keeps the list clear of the first tag view: its collapsed height
                // plus distance_40 when collapsed, its full height plus distance_40 when expanded.
                // Duration 0 makes the change immediate.
                if (!expand) {
                    animateRecyclerPadding(mExpandTagViewFirst.getCollapseHeight() + (int) ResourceUtil.getDimension(R.dimen.distance_40), 0);
                } else {
                    animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtil.getDimension(R.dimen.distance_40), 0);
                }
            }

            @Override
            public void onTagSelected(int index) {
                // The new category id is read from the selected item's count field. Index 0 is the
                // item bindFilterLists built from the page's own category id. Changing category
                // resets the list at once, unlike the other three filters.
                categoryId = categoryFilters.items.get(index).count;
                resetList();
            }
        });
        mExpandTagViewSecond.addListener(new ExpandTagView.OnTagListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onTagSelected(int index) {
                // Pay type, serial status and word count only record the choice and refresh the
                // indicator. The list is rebuilt when tv_ok is pressed.
                payType = payTypeFilters.items.get(index).description;
                updateFilterIndicator();
            }
        });
        mExpandTagViewThird.addListener(new ExpandTagView.OnTagListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onTagSelected(int index) {
                endStatus = endStatusFilters.items.get(index).description;
                updateFilterIndicator();
            }
        });
        mExpandTagViewFourth.addListener(new ExpandTagView.OnTagListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onTagSelected(int index) {
                // Picking a word-count range deselects the separate "all" button; tv_sort_word_all
                // in turn clears this tag view.
                wordCondition = wordCountFilters.items.get(index).description;
                mTvSortWordAll.setSelected(false);
                updateFilterIndicator();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only finger drags react, so flings and programmatic scrolls such as
                // smoothScrollToPosition do not toggle the header. Scrolling down while not
                // expanded expands it and animates the padding to 0. Scrolling up while expanded
                // collapses it and restores a padding of tag height plus distance_40.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (dy > 0 && mCollapseLayout.isExpanded() == false) {
                        mCollapseLayout.expand(mExpandTagViewFirst.getMeasuredHeight());
                        resetRecyclerPadding(scrollAnimDuration);
                    } else if (dy < 0 && mCollapseLayout.isExpanded() == true) {
                        mCollapseLayout.collapse();
                        animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtil.getDimension(R.dimen.distance_40), scrollAnimDuration);
                    }
                }
            }
        });

        // The mask follows the filter layout. It is shown, and the layout made clickable, when the
        // layout reports not expanded; it is hidden when the layout reports expanded. The null
        // check covers a callback that arrives after the views are unbound.
        mCollapseLayoutFilter.addCollapseListener(expand -> {
            if (mMaskView == null) {
                return;
            }
            if (expand) {
                mMaskView.setVisibility(View.GONE);
                mCollapseLayoutFilter.setClickable(false);
            } else {
                mMaskView.setVisibility(View.VISIBLE);
                mCollapseLayoutFilter.setClickable(true);
            }
        });
        // Tapping the mask hides it and calls expand on the filter layout, the same call tv_ok
        // makes.
        mMaskView.setOnClickListener(v -> {
            mMaskView.setVisibility(View.GONE);
            mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
        });
    }

    /**
     * Animates the top padding from its current value to top over duration ms; a duration of 0
     * jumps straight to top. When the animation ends, which ValueAnimator also signals after
     * cancel, a list scrolled less than 300 px is smoothly scrolled back to position 0.
     */
    private void animateRecyclerPadding(int top, int duration) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(mRecyclerView.getPaddingTop(), top);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int paddingTop = (int) animation.getAnimatedValue();
            mRecyclerView.setPadding(0, paddingTop, 0, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRecyclerView.computeVerticalScrollOffset() < 300) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        animator.start();
    }

    /**
     * Works like animateRecyclerPadding but always targets 0 and has no end listener, so it never
     * scrolls the list.
     */
    private void resetRecyclerPadding(int duration) {
        int top = mRecyclerView.getPaddingTop();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(top, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            int paddingTop = (int) animation.getAnimatedValue();
            mRecyclerView.setPadding(0, paddingTop, 0, 0);
        });
        animator.start();
    }

    /**
     * Cancels the animator so its update listener stops touching mRecyclerView, and drops the
     * custom views' listeners before super.onDestroyView. The null checks cover fields that have
     * already been cleared.
     */
    @Override
    public void onDestroyView() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
        if (mCollapseLayout != null) {
            mCollapseLayout.clearCollapseListeners();
        }
        if (mCollapseLayoutFilter != null) {
            mCollapseLayoutFilter.clearCollapseListeners();
        }
        if (mExpandTagViewFirst != null) {
            mExpandTagViewFirst.clearListeners();
        }
        if (mExpandTagViewSecond != null) {
            mExpandTagViewSecond.clearListeners();
        }
        if (mExpandTagViewThird != null) {
            mExpandTagViewThird.clearListeners();
        }
        if (mExpandTagViewFourth != null) {
            mExpandTagViewFourth.clearListeners();
        }
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        // The stat tracker and API service are set before the arguments are read, so they exist
        // even without arguments. With no arguments, no filters load and no exposure is recorded.
        statTracker = new SearchKeywordInfo("expand_filter");
        bookStoreApi = ApiClient.getInstance().getService(BookStoreApi.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageName = bundle.getString("pageName");
            // getInt yields 0 when "id" is absent.
            categoryId = bundle.getInt("id");
            statTracker.setParentItem((SearchItemInfo) bundle.getSerializable("parent_item"));
            loadFilterList(categoryId);
            StatsUtils.exposeWithProp("expand_filter", "title", pageName);
        }
    }

    private void loadFilterList(int categoryId) {
        // Fetches sub-categories on the io scheduler and binds them on the main thread, handing
        // the subscription to addDisposable. A non-success result is thrown inside the success
        // consumer, which RxJava routes to the error consumer, so both failure cases end in the
        // log and the filter views stay unfilled.
        addDisposable(bookStoreApi.getListSecondLevel(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<FilterBean>>>) bean -> {
                    if (!bean.isSuccess()) {
                        throw new Exception(bean.getMessage());
                    }
                    bindFilterLists(bean.getValue());
                }, (Consumer<Throwable>) e -> Logger2.error(tag, "load data exception : " + e)));
    }

    private void bindFilterLists(List<FilterBean> list) {
        categoryFilters = new FilterGroup();
        for (FilterBean item : list) {
            // Server categories keep their order behind the entry inserted at index 0, so tag
            // index i maps to items.get(i).
            categoryFilters.items.add(new FilterGroup.FilterItem(item.name, item.id, "categoryId", "" + item.id, false));
        }
        // This leading entry uses the page's own categoryId and is the only checked category, so
        // it starts selected.
        categoryFilters.items.add(0, new FilterGroup.FilterItem("全部", categoryId, "categoryId", "" + categoryId, true));
        mExpandTagViewFirst.setExpandable(true);
        mExpandTagViewFirst.setShowTextDrawable(true);
        bindTagView(categoryFilters, mExpandTagViewFirst);

        payTypeFilters = new FilterGroup();
        // The pay-type and status groups start on their first entry, whose value is an empty
        // string. The query path treats that as no filter, and the stat map sends "default" for
        // it.
        payTypeFilters.items.add(new FilterGroup.FilterItem("全部", 0, payTypeKey, "", true));
        payTypeFilters.items.add(new FilterGroup.FilterItem("收费", 0, payTypeKey, "need_pay", false));
        payTypeFilters.items.add(new FilterGroup.FilterItem("免费", 0, payTypeKey, "free", false));
        bindTagView(payTypeFilters, mExpandTagViewSecond);

        endStatusFilters = new FilterGroup();
        endStatusFilters.items.add(new FilterGroup.FilterItem("全部", 0, endStatusKey, "", true));
        endStatusFilters.items.add(new FilterGroup.FilterItem("连载", 0, endStatusKey, "updating", false));
        endStatusFilters.items.add(new FilterGroup.FilterItem("完结", 0, endStatusKey, "finished", false));
        bindTagView(endStatusFilters, mExpandTagViewThird);

        wordCountFilters = new FilterGroup();
        // No word-count item is checked, so bindTagView selects -1 and tv_sort_word_all shows the
        // default instead.
        wordCountFilters.items.add(new FilterGroup.FilterItem("20万字", 0, wordConditionKey, "w2", false));
        wordCountFilters.items.add(new FilterGroup.FilterItem("20-30万字", 0, wordConditionKey, "w23", false));
        wordCountFilters.items.add(new FilterGroup.FilterItem("30-50万字", 0, wordConditionKey, "w35", false));
        wordCountFilters.items.add(new FilterGroup.FilterItem("50-100万字", 0, wordConditionKey, "w51", false));
        wordCountFilters.items.add(new FilterGroup.FilterItem("100-200万字", 0, wordConditionKey, "w120", false));
        wordCountFilters.items.add(new FilterGroup.FilterItem("200万字以上", 0, wordConditionKey, "w200", false));
        bindTagView(wordCountFilters, mExpandTagViewFourth);

        mTvSortDefault.setSelected(true);
        mTvSortWordAll.setSelected(true);

        // post waits until after layout so getMeasuredHeight is set. expand runs with duration 0
        // before the layout becomes visible. The null check covers views unbound before the
        // runnable runs.
        mCollapseLayoutFilter.post(() -> {
            if (mCollapseLayoutFilter == null) {
                return;
            }
            mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight(), 0);
            mCollapseLayoutFilter.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Uses each item's key as tag text and selects the last checked item, or -1 when none is
     * checked.
     */
    private void bindTagView(FilterGroup filterGroup, ExpandTagView expandTagView) {
        List<String> tags = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < filterGroup.items.size(); i++) {
            tags.add(filterGroup.items.get(i).key);
            if (filterGroup.items.get(i).checked) {
                selectIndex = i;
            }
        }
        expandTagView.setTags(tags);
        expandTagView.setSelectedPosition(selectIndex);
    }

    /**
     * Logs the current filters, then requests the page at offset start using the stored filter
     * fields.
     */
    void loadNextPage() {
        Logger2.info(tag, String.format(Locale.CHINA, "loadPage endStatus : %s, payType : %s, categoryId : %d, " +
                        "sortCondition : %s , wordwordCondition : %s ," +
                        "start : %d",
                endStatus, payType, categoryId, sortCondition, wordCondition, start));
        requestConditionQuery(start, pageSize, endStatus, payType, categoryId, sortCondition, wordCondition);
    }

    /**
     * The start parameter is the offset sent to the server and reported in stats, while this.start
     * is the field advanced for the next call. The handler's start == 0 test uses the parameter,
     * so it means "first page". Example: the first call sends page_start 0 and the field becomes
     * 10; the second sends 10 and the field becomes 20.
     */
    void requestConditionQuery(int start, final int pageSize, String endStatus, String payType,
                               long categoryId, String sortCondition, String wordCondition) {
        this.start += this.pageSize;
        Map<String, String> map = new HashMap<>();
        // Stat parameters replace empty filters with "default", and an empty word condition with
        // "all".
        map.put("pay_type", TextUtils.isEmpty(payType) ? "default" : payType);
        map.put("category_id", String.valueOf(categoryId));
        map.put("end_status", TextUtils.isEmpty(endStatus) ? "default" : endStatus);
        map.put("page_start", String.valueOf(start));
        map.put("sort_condition", TextUtils.isEmpty(sortCondition) ? "default" : sortCondition);
        map.put("word_condition", TextUtils.isEmpty(wordCondition) ? "all" : wordCondition);
        StatsUtils.onEvent("filter_condition_click", "expand_filter", map);

        addDisposable(bookStoreApi.getConditionQuery(endStatus, payType, categoryId, sortCondition, wordCondition, start, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> result) throws Exception {
                        if (!result.isSuccess()) {
                            throw new Exception(result.getMessage());
                        }
                        List<HomePageBean.ModuleBean.ItemsBean> itemsBeans = result.getValue();
                        List<ArchItem> data = new ArrayList<>();
                        for (int i = 0; i < itemsBeans.size(); i++) {
                            HomePageBean.ModuleBean.ItemsBean itemsBean = itemsBeans.get(i);
                            StatModuleInfo module = new StatModuleInfo(statTracker, itemsBean.bookId, itemsBean.name, i, "booklist");
                            SearchItemInfo itemInfo = new SearchItemInfo(module, itemsBean.bookId, itemsBean.name, i);
                            ConditionQueryItem item = BaseItemMapper.mapFilterItem(itemsBean, itemInfo);
                            item.searchInfo = itemInfo;
                            data.add(item);
                        }
                        // A short page, for example 7 items when pageSize is 10, appends a white
                        // spacer of distance_8 height and switches the footer through showLoading.
                        if (itemsBeans.size() < ExpandFilterFragment.this.pageSize) {
                            data.add(new SpaceData((int) ResourceUtil.getDimension(R.dimen.distance_8),
                                    ResourceUtil.getColor3(R.color.colorWhite)));
                            adapter.showLoading();
                        }
                        // An empty first page drops the spacer and shows the error state, so
                        // nothing is added. An empty later page adds only the spacer.
                        if (itemsBeans.isEmpty() && start == 0) {
                            data.clear();
                            adapter.showError();
                        }
                        // Items are appended, so pages accumulate until resetList clears them.
                        adapter.getItemAdapter().addItems(data);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error(tag, "loadPage exception : " + e);
                        // roll back the offset advanced for the failed request
                        if (ExpandFilterFragment.this.start >= ExpandFilterFragment.this.pageSize) {
                            ExpandFilterFragment.this.start -= ExpandFilterFragment.this.pageSize;
                        }
                        // After a failure the footer switches through showNoMore.
                        adapter.showNoMore();
                    }
                }));
    }

    @OnClick({R.id.tv_sort_default, R.id.tv_sort_popular,
            R.id.tv_sort_word_all, R.id.tv_sort, R.id.tv_ok})
    public void onViewClicked(View view) {
        // Sort buttons set sortCondition and reset the list at once. The word-count "all" button
        // clears the fourth tag view and only refreshes the indicator. tv_sort toggles the filter
        // layout between collapse and expand. tv_ok calls expand and resets the list so the
        // pending filters apply.
        int id = view.getId();
        if (id == R.id.tv_sort_default) {
            sortCondition = "by_default";
            mTvSortDefault.setSelected(true);
            mTvSortPopular.setSelected(false);
            resetList();
        } else if (id == R.id.tv_sort_popular) {
            sortCondition = "by_reading";
            mTvSortPopular.setSelected(true);
            mTvSortDefault.setSelected(false);
            resetList();
        } else if (id == R.id.tv_sort_word_all) {
            wordCondition = "all";
            mExpandTagViewFourth.setSelectedPosition(-1);
            mTvSortWordAll.setSelected(true);
            updateFilterIndicator();
        } else if (id == R.id.tv_sort) {
            if (mCollapseLayoutFilter.isExpanded()) {
                mCollapseLayoutFilter.collapse();
            } else {
                mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
            }
        } else if (id == R.id.tv_ok) {
            mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
            resetList();
        }
    }

    /**
     * Sets the offset back to 0 and empties the items before the next page is loaded, so rows from
     * different filters never mix. This method does not request data itself.
     */
    private void resetList() {
        start = 0;
        adapter.getItemAdapter().clearItems();
        adapter.showEmpty();
        adapter.notifyDataSetChanged();
    }

    /**
     * The filter icon and label count as selected unless pay type and status are both at index 0
     * and no word-count range is chosen (-1).
     */
    private void updateFilterIndicator() {
        if (mExpandTagViewSecond.getSelectedPosition() == 0 && mExpandTagViewThird.getSelectedPosition() == 0
                && mExpandTagViewFourth.getSelectedPosition() == -1) {
            mTvSort.setSelected(false);
            mIvFilter.setSelected(false);
        } else {
            mTvSort.setSelected(true);
            mIvFilter.setSelected(true);
        }
    }
}
