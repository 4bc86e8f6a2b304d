/*
 * Shows one bookstore channel as a side list of rank titles next to a content list of rank books
 * and category blocks. Page data comes either from a static per-channel cache of JSON strings,
 * filled by newArguments and by every successful load, or from BookStoreApi.getBookStoreTabs. Both
 * paths go through buildItems, which fills titleItems and items, and then through showItems, which
 * pushes them into the two adapters. Clicking a title changes pageId and reloads; clicking a book
 * opens either the reader or the detail page, depending on the module's target type.
 */
package com.lanrera.zxbook.book.bookstore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryItem;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryList;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryListViewHolder;
import com.lanrera.zxbook.book.bookstore.rank.RankBookItem;
import com.lanrera.zxbook.book.bookstore.rank.RankBookViewHolder;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleViewHolder;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.view.CornerMarkView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城子页面
 *
 */
public class BookStoreChildFragment extends RecyclerFragment {
    private final String TAG = "BookStoreChildFragment";
    /**
     * Entries for the side title list, rebuilt by buildItems on each load.
     */
    private List<RankTitleItem> titleItems = new ArrayList<>();
    /**
     * Rows for the main list, mixing RankBookItem and BookCategoryList; onCreate fills it from the
     * cache, and loadData shows it without a request when it is not empty.
     */
    private List<ArchItem> items = new ArrayList<>();
    private ItemAdapter titleAdapter;
    private String channel;
    /**
     * The id of the page to request; it changes when a title is clicked and survives recreation
     * through the saved state.
     */
    private long pageId;
    @BindView(R.id.title_list)
    public RecyclerView mTitleList;

    //页面缓存（排行榜等tab内容），按channel存放
    private static Map<String, SoftReference<String>> pageCache = new HashMap<>(3);

    /**
     * Caches the pages under the channel before the fragment exists, so onCreate can build its
     * items from memory without waiting for the network.
     */
    public static Bundle newArguments(List<HomePageBean> pages, String channel, long pageId) {
        cachePageData(channel, pages);
        Bundle args = new Bundle();
        args.putString("channel", channel);
        args.putLong("page_id", pageId);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_top_side;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.clear();
        // Saved state, when present, overrides the arguments so that a title picked by the user
        // stays selected after recreation; neither is read if the arguments are missing.
        Bundle args = getArguments();
        if (args != null) {
            channel = args.getString("channel");
            pageId = args.getLong("page_id");
            if (savedInstanceState != null) {
                channel = savedInstanceState.getString("channel");
                pageId = savedInstanceState.getLong("page_id");
            }
            // The soft reference may already have been cleared, in which case sr.get() returns
            // null and restoreFromCache treats it as no data.
            SoftReference<String> sr = pageCache.get(channel);
            if (sr != null) {
                restoreFromCache(sr.get());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel", channel);
        outState.putLong("page_id", pageId);
    }

    //用于反序列化数据，先找到软引用字符串去反序列化成hp，再构建出items
    private void restoreFromCache(String pageJson) {
        // Besides an empty or null string, the literal text "null" is also taken as nothing
        // cached.
        if (TextUtils.isEmpty(pageJson) || "null".equals(pageJson)) {
            return;
        }
        TypeToken<ArrayList<HomePageBean>> typeToken = new TypeToken<ArrayList<HomePageBean>>() {
        };
        List<HomePageBean> pages = JsonUtil.fromJsonType(pageJson, typeToken.getType());
        if (pages == null || pages.isEmpty()) {
            return;
        }
        buildItems(pages);
    }

    private void showItems() {
        // Each adapter is replaced only when its list has content, so an empty result leaves
        // whatever is already on screen.
        if (!items.isEmpty()) {
            stateLayout.clear();
            getAdapter().clearItems();
            getAdapter().addItems(items);
            getAdapter().notifyDataSetChanged();
        }
        if (!titleItems.isEmpty()) {
            titleAdapter.clearItems();
            titleAdapter.addItems(titleItems);
            titleAdapter.notifyDataSetChanged();
        }
    }

    //json解析结果的缓存，根据软引用机制，系统内存不足时候自动回收
    private static void cachePageData(String channel, List<HomePageBean> cacheBooks) {
        String cacheStr = JsonUtil.toJson(cacheBooks);
        pageCache.put(channel, new SoftReference<>(cacheStr));
    }

    /**
     * Every page becomes a title, but only the last page that has both channels and modules is
     * rendered. For pages A (modules null), B (full) and C (full), this gives three titles flagged
     * false, true, true, and the rows come from C.
     */
    private void buildItems(List<HomePageBean> pages) {
        titleItems.clear();
        items.clear();
        //获取到数据集要渲染
        HomePageBean targetPage = null;

        for (HomePageBean homePageBean : pages) {
            RankTitleItem rankTitleItem;
            if (homePageBean.channels == null || homePageBean.modules == null) { // 空架子模块，只有标题
                rankTitleItem = new RankTitleItem(homePageBean.title, homePageBean.id, false);
            } else {
                rankTitleItem = new RankTitleItem(homePageBean.title, homePageBean.id, true);
                targetPage = homePageBean;
            }
            titleItems.add(rankTitleItem);
        }
        if (targetPage == null) {
            return;
        }

        List<HomePageBean.ModuleBean> moduleBeans = targetPage.modules;
        if (moduleBeans == null || moduleBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < moduleBeans.size(); i++) {
            HomePageBean.ModuleBean moduleBean = moduleBeans.get(i);
            final String curModuleType = moduleBean.type;
            // Each booklist_row or booklist_new module adds one row per book, and each
            // category_books or category module adds a single BookCategoryList row; modules of any
            // other type are skipped.
            switch (curModuleType) {
                case "booklist_row":
                case "booklist_new":
                    List<RankBookItem> rankBookItems = buildRankItems(moduleBean, i, curModuleType);
                    items.addAll(rankBookItems);
                    break;
                case "category_books":
                case "category":
                    BookCategoryList bookCategoryList = buildCategoryItems(moduleBean, i, curModuleType);
                    items.add(bookCategoryList);
                    break;

            }

        }
    }

    //加载tab数据
    private void loadTabs() {
        // Builds the request from the current pageId, the channel and getPageNumber(). Results are
        // handled on the main thread, and finishLoading runs when the stream ends, whether it
        // succeeded or failed.
        addDisposable(ApiClient.getInstance().getService(BookStoreApi.class)
                .getBookStoreTabs(pageId, channel, getPageNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::finishLoading)
                .subscribe(bean -> {
                    // A reply marked as failed is thrown from the success handler, which sends it
                    // into the error handler below.
                    if (!bean.isSuccess()) {
                        throw new Exception(bean.getMessage());
                    }

                    List<HomePageBean> pages = bean.getValue();
                    // Fresh data replaces the cached JSON for this channel, so a recreated
                    // fragment of the same channel starts from it.
                    cachePageData(channel, pages);
                    buildItems(pages);
                    showItems();
                }, e -> {
                    Logger2.error("BookStoreChildFragment", "initData error: ", e);
                    // The error page is shown only when nothing has been loaded yet; on a failed
                    // reload the existing content stays visible.
                    if (!hasLoadedPage()) {
                        stateLayout.showError((String) null);
                    }
                }));
    }

    @Override
    public void loadData() {
        super.loadData();
        // Items restored from the cache in onCreate are shown directly while no page has been
        // loaded; in every other case, refresh included, the tabs are fetched again.
        if (!hasLoadedPage() && !items.isEmpty()) {//已经有数据
            showItems();
        } else {//重新加载每个页面的数据
            loadTabs();
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mTitleList.setLayoutManager(new LinearLayoutManager(getContext()));
        titleAdapter = new ItemAdapter();
        mTitleList.setAdapter(titleAdapter);
        // A CHANGE_RANK_PAGE click switches pageId to the clicked title's id and refetches, and
        // the new result rebuilds both lists.
        titleAdapter.setItemClickListener((action, item, position) -> {
            if (ItemClickListener.ItemAction.CHANGE_RANK_PAGE.equals(action)) {
                pageId = ((RankTitleItem) item).id;
                Logger2.debug(TAG, "onClick()" + position + " pageId = " + pageId);
                loadTabs();
            }
        });
        // For both click kinds, an empty target type or "book_detail" opens the book detail page
        // with source "rank", and any other non-empty type opens the reader.
        getAdapter().setItemClickListener((action, item, position) -> {

            switch (action) {
                case CATEGORY_BOOK_ITEM:
                    if (item instanceof BookCategoryItem) {
                        BookCategoryItem titleItem = ((BookCategoryItem) item);
                        // For category clicks, position indexes the block's bookItems, so a block
                        // with no books ignores the click.
                        if (titleItem.bookItems == null || titleItem.bookItems.isEmpty()) {
                            break;
                        }
                        String type = titleItem.type;
                        if (!TextUtils.isEmpty(type) && !"book_detail".equals(type)) {
                            ReaderActivity.startReader(getContext(), ((BookCategoryItem) item).bookItems.get(position).bookId, 9);
                        } else {
                            BookDetailActivity.start(getContext(), ((BookCategoryItem) item).bookItems.get(position).bookId, "rank");
                        }
                    } else {
                        Logger2.warn(TAG, "cast to BookCategoryItem failed");
                    }
                    break;
                case RANK_ITEM_CLICK:
                    if (item instanceof RankBookItem) {
                        RankBookItem rankBookItem = ((RankBookItem) item);
                        String targetType = rankBookItem.targetType;
                        if (!TextUtils.isEmpty(targetType) && !"book_detail".equals(targetType)) {
                            ReaderActivity.startReader(getContext(), ((RankBookItem) item).bookId, 9);
                        } else {
                            BookDetailActivity.start(getContext(), ((RankBookItem) item).bookId, "rank");
                        }

                    } else {
                        Logger2.warn(TAG, "cast to RankBookItem failed");
                    }
                    break;
            }
        });

        // Maps each row class to the layout and holder the adapters inflate for it.
        ViewHolderFactory.getInstance().register(BookCategoryList.class, R.layout.recycler_view, BookCategoryListViewHolder.class);
        ViewHolderFactory.getInstance().register(RankBookItem.class, R.layout.item_rank_book_view, RankBookViewHolder.class);
        ViewHolderFactory.getInstance().register(RankTitleItem.class, R.layout.item_rank_title, RankTitleViewHolder.class);
    }

    //把传输层的HomePageBean（和后台对接）加工成分类标签类型的UI数据BookCategoryList
    private BookCategoryList buildCategoryItems(HomePageBean.ModuleBean moduleBean, int i, String channel) {
        BookCategoryList listItem = new BookCategoryList();
        listItem.categories = new ArrayList<>();
        BookCategoryItem categoryItem;
        for (HomePageBean.ModuleBean.ItemsBean aItem : moduleBean.items) {
            categoryItem = new BookCategoryItem();
            categoryItem.name = aItem.name;
            categoryItem.linkUrl = aItem.linkUrl;
            categoryItem.subCategories = new ArrayList<>();
            categoryItem.type = moduleBean.targetType;
            categoryItem.stat = new StatModuleInfo(moduleBean.id, moduleBean.title, i, "book_store", channel);
            if (aItem.sub != null && !aItem.sub.isEmpty()) {
                for (HomePageBean.SubBean subCategory : aItem.sub) {
                    BookCategoryItem.SubCategory sub = new BookCategoryItem.SubCategory();
                    sub.name = subCategory.name;
                    sub.linkUrl = subCategory.linkUrl;
                    sub.subtitle = subCategory.color;
                    categoryItem.subCategories.add(sub);
                }
            }

            categoryItem.bookItems = new ArrayList<>();
            if (aItem.books != null && !aItem.books.isEmpty()) {
                for (HomePageBean.ModuleBean.ItemsBean item : aItem.books) {
                    BookCategoryItem.BookItem bookItem = new BookCategoryItem.BookItem();
                    bookItem.bookId = item.bookId;
                    bookItem.coverUrl = item.coverUrl;
                    bookItem.author = item.author;
                    bookItem.name = item.name;
                    categoryItem.bookItems.add(bookItem);
                }
            }
            listItem.categories.add(categoryItem);
        }
        return listItem;
    }

    /**
     * Turns each item of a rank module into a RankBookItem. Every item shares the module's target
     * type and a stat built from the module id, the title and the module index i.
     */
    private List<RankBookItem> buildRankItems(HomePageBean.ModuleBean moduleBean, int i, String channel) {
        List<RankBookItem> rankBookItems = new ArrayList<>();
        RankBookItem bookItem;
        for (int k = 0; k < moduleBean.items.size(); ++k) {
            HomePageBean.ModuleBean.ItemsBean itemsBean = moduleBean.items.get(k);
            bookItem = new RankBookItem();
            bookItem.bookId = itemsBean.bookId;
            bookItem.coverUrl = itemsBean.coverUrl;
            bookItem.name = itemsBean.name;
            // A non-empty customDesc takes priority over shortDesc.
            bookItem.desc = TextUtils.isEmpty(itemsBean.customDesc) ? itemsBean.shortDesc : itemsBean.customDesc;
            bookItem.author = itemsBean.author;
            bookItem.parentCategory = itemsBean.parentCategory;
            bookItem.infoText = itemsBean.category;
            bookItem.extraText = formatWordCount(itemsBean.wordCount);

            // When the item has a mark, it is used as the tag; otherwise bookMark is used and the
            // corner mark is set to purple.
            if (!TextUtils.isEmpty(itemsBean.mark)) {
                bookItem.tag = itemsBean.mark;
            } else {
                bookItem.tag = itemsBean.bookMark;
                bookItem.markColorName = CornerMarkView.MarkColor.PURPLE.name();
            }
            bookItem.targetType = moduleBean.targetType;
            bookItem.stat = new StatModuleInfo(moduleBean.id, moduleBean.title, i, "book_store", channel);
            rankBookItems.add(bookItem);

        }
        return rankBookItems;
    }

    /**
     * Counts of 10000 or more are shown in whole units of ten thousand, rounded down: 25000
     * becomes "2万字", 9999 stays "9999字", and a negative count gives an empty string.
     */
    private String formatWordCount(int count) {
        if (count < 0) {
            return "";
        } else if (count < 10000) {
            return count + "字";
        } else {
            return count / 10000 + "万字";
        }
    }
}
