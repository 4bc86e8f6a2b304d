/*
 * Displays a scrollable list of book rows inside a RecyclerFragment. The rows come either from
 * items handed in through the arguments or from a BookApiService call chosen by the list type.
 * onCreate registers a view holder for every row model and copies the arguments into fields;
 * initViews then subscribes to BookManager and DownloadTaskManager, and loadData shows the
 * supplied items or issues the request. Responses are fetched on the io scheduler and passed
 * through homePageLoader or moduleLoader, which turn them into rows ending in a footer, and are
 * applied to the adapter on the main thread. Download callbacks update matching
 * DownloadableBookItem rows in place until onDestroyView unsubscribes.
 */
package com.lanrera.zxbook.book.list;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener.ItemAction;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.SearchKeywordInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.book.title.TitleItem;
import com.lanrera.zxbook.book.title.TitleViewHolder2;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.ad.GainReadTimeItem;
import com.lanrera.zxbook.book.list.ad.GainReadTimeViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerGroup;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerGroup;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerViewHolder;
import com.lanrera.zxbook.book.list.banner.Selectable;
import com.lanrera.zxbook.book.list.d.CardData;
import com.lanrera.zxbook.book.list.d.CardHolder;
import com.lanrera.zxbook.book.list.c.CarouselData;
import com.lanrera.zxbook.book.list.c.CarouselHolder;
import com.lanrera.zxbook.book.list.c.CarouselItem;
import com.lanrera.zxbook.book.list.c.CarouselItemHolder;
import com.lanrera.zxbook.book.list.e.BookHolder;
import com.lanrera.zxbook.book.list.e.DownloadableBookHolder;
import com.lanrera.zxbook.book.list.e.DownloadableBookItem;
import com.lanrera.zxbook.book.list.e.PairGroupHolder;
import com.lanrera.zxbook.book.list.e.PairGroupModel;
import com.lanrera.zxbook.book.list.e.PairItemRow;
import com.lanrera.zxbook.book.list.e.PairItemRowHolder;
import com.lanrera.zxbook.book.list.e.PlainBookHolder;
import com.lanrera.zxbook.book.list.e.PlainBookItem;
import com.lanrera.zxbook.book.list.e.RankBookHolder;
import com.lanrera.zxbook.book.list.e.RankBookItem;
import com.lanrera.zxbook.book.list.e.ReadProgressHolder;
import com.lanrera.zxbook.book.list.e.ShelfBookItem;
import com.lanrera.zxbook.book.list.e.ShelfData;
import com.lanrera.zxbook.book.list.e.ShelfRecyclerHolder;
import com.lanrera.zxbook.book.list.e.ShelfSection;
import com.lanrera.zxbook.book.list.e.ShelfSectionHolder;
import com.lanrera.zxbook.book.list.e.SimpleDownloadableBookItem;
import com.lanrera.zxbook.book.list.e.TripleGroupHolder;
import com.lanrera.zxbook.book.list.e.TripleGroupModel;
import com.lanrera.zxbook.book.list.e.TripleItemRow;
import com.lanrera.zxbook.book.list.e.TripleItemRowHolder;
import com.lanrera.zxbook.book.list.rank.CustomDescViewHolder;
import com.lanrera.zxbook.book.list.rank.RankItemViewHolder;
import com.lanrera.zxbook.book.list.rank.RankSection;
import com.lanrera.zxbook.book.list.rank.RankTabsViewHolder;
import com.lanrera.zxbook.book.list.rank.RankingPage;
import com.lanrera.zxbook.book.list.rank.TabItem;
import com.lanrera.zxbook.book.list.rank.TabViewHolder;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.book.list.f.SpaceViewHolder;
import com.lanrera.zxbook.book.list.g.CountdownHolder;
import com.lanrera.zxbook.book.list.g.CountdownLinkItemModel;
import com.lanrera.zxbook.book.list.g.LinkHolder;
import com.lanrera.zxbook.book.list.g.LinkItemModel;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 书籍列表
 */
public class BookListFragment extends RecyclerFragment implements BookManager.BookListener, DownloadTaskManager.DownloadListener2, Selectable {

    /**
     * 页面类型
     */
    private int listType;

    /**
     * Last data set for this list: seeded from the "data" argument and replaced by each successful
     * request. Request results include their footer row.
     */
    private List<ArchItem> items = new ArrayList<>();
    /**
     * Sent with every request; it is read from the "id" argument, which createArguments fills from
     * the pageId query parameter with 0L passed as the fallback.
     */
    private long pageId;
    /**
     * Used only by the default getPageList branch of buildRequest.
     */
    private String pageType;
    /**
     * When non-empty, homePageLoader keeps only the response bean whose linkUrl equals this value.
     */
    private String linkUrl;
    private String title;
    /**
     * Row count passed only to the getSameAuthor and getGuestYouLike calls; it reads as 0 when the
     * "size" argument is absent.
     */
    private int size = 0;
    /**
     * Returned by isLazyLoadEnabled; onCreate overwrites it from the arguments, so a Bundle
     * without "lazyLoad" turns it off.
     */
    private boolean lazyLoad = true;
    /**
     * Shown by the state layout when a request yields no rows.
     */
    private String emptyMessage;

    /**
     * With a non-empty items list, loadData shows those items plus a footer without a request
     * unless hasLoadedPage is true; pageId stays 0 and pageType null, which only matter once a
     * request is made. The list is copied into an ArrayList so it can be stored as a Serializable.
     */
    public static BookListFragment newInstance(int listType, String title, boolean lazyLoad, List<ArchItem> items) {
        Bundle args = new Bundle();
        args.putSerializable("data", new ArrayList<>(items));
        args.putInt("list_type", listType);
        args.putString("title", title);
        args.putBoolean("lazyLoad", lazyLoad);

        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds fragment arguments from a home page bean. The list type and page id are derived from
     * the bean's linkUrl, which is also stored so that homePageLoader can pick the matching
     * section later.
     */
    public static Bundle createArguments(HomePageBean bean, List<ArchItem> items) {
        String linkUrl = bean.linkUrl;
        Uri uri = Uri.parse(linkUrl);
        String path = uri.getPath();
        String pageType = uri.getQueryParameter("pageType");
        String pageId = uri.getQueryParameter("pageId");
        long id = StringUtil.parseLong(pageId, 0L);
        // A /list_page path gives type 2 when the pageType parameter is present and empty, and
        // type 3 otherwise, including when it is absent; any other path gives type 1. Example:
        // "/list_page?pageType=&pageId=12" gives type 2 with id 12, so buildRequest calls
        // getFreePage. Type 3 falls to the default getPageList branch, and type 1 calls
        // getHomePage.
        int type = "/list_page".equals(path) ? (TextUtils.equals(pageType, "") ? 2 : 3) : 1;

        String title = bean.title;

        Bundle args = new Bundle();
        args.putSerializable("data", new ArrayList<>(items));
        args.putInt("list_type", type);
        args.putLong("id", id);
        args.putString("pageType", pageType);
        args.putString("linkUrl", linkUrl);
        args.putString("title", title);
        args.putBoolean("lazyLoad", true);

        return args;
    }

    /**
     * These overloads fill in size 0 and no parent search item.
     */
    public static void start(Context context, int listType, long id, String title) {
        start(context, listType, id, 0, title);
    }

    public static void start(Context context, int listType, long id, int size, String title) {
        start(context, listType, id, size, title, null);
    }

    /**
     * Opens TitleActivity with type "booklist". The extras use the same keys that onCreate reads
     * from its arguments.
     */
    public static void start(Context context, int listType, long id, int size, String title, SearchItemInfo parentItem) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("type", "booklist");
        intent.putExtra("list_type", listType);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("parent_item", parentItem);

        // Size is added only when non-zero; a missing int reads back as 0 anyway.
        if (size != 0) {
            intent.putExtra("size", size);
        }

        intent.putExtra("emptyMsg", ResourceUtil.getString(R.string.book_list_empty));

        context.startActivity(intent);
    }

    /**
     * Appends a TitleItem as the last row; onCreate maps TitleItem to the footer_choiceneess_view
     * layout and TitleViewHolder2.
     */
    private void addFooter(List<ArchItem> items) {
        items.add(new TitleItem());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every model class a loader or an argument list can hold gets a layout and holder here,
        // before loadData fills the adapter; the factory is a shared singleton obtained through
        // getInstance.
        ViewHolderFactory.getInstance().register(SpaceItemModel.class, R.layout.space, SpaceViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerGroup.class, R.layout.book_list_banner, BannerViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerItem.class, R.layout.book_list_banner_item, BannerItemViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerTimerGroup.class, R.layout.book_list_banner_timer, BannerTimerViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerTimerItem.class, R.layout.book_list_banner_timer_item, BannerTimerItemViewHolder.class);
        ViewHolderFactory.getInstance().register(CarouselData.class, R.layout.book_list_grid, CarouselHolder.class);
        ViewHolderFactory.getInstance().register(CarouselItem.class, R.layout.book_list_grid_item, CarouselItemHolder.class);
        ViewHolderFactory.getInstance().register(LinkItemModel.class, R.layout.book_list_title, LinkHolder.class);
        ViewHolderFactory.getInstance().register(CountdownLinkItemModel.class, R.layout.book_list_title_timer, CountdownHolder.class);
        // ShelfSection, PairGroupModel and TripleGroupModel all use the book_list_recycler_view
        // layout but each has its own holder class.
        ViewHolderFactory.getInstance().register(ShelfSection.class, R.layout.book_list_recycler_view, ShelfRecyclerHolder.class);
        ViewHolderFactory.getInstance().register(PairGroupModel.class, R.layout.book_list_recycler_view, PairGroupHolder.class);
        ViewHolderFactory.getInstance().register(PairItemRow.class, R.layout.book_list_two_row_horizontal_scroll_item, PairItemRowHolder.class);
        ViewHolderFactory.getInstance().register(TripleGroupModel.class, R.layout.book_list_recycler_view, TripleGroupHolder.class);
        ViewHolderFactory.getInstance().register(TripleItemRow.class, R.layout.book_list_three_row_horizontal_scroll_item, TripleItemRowHolder.class);
        ViewHolderFactory.getInstance().register(ShelfBookItem.class, R.layout.book_list_image_name, BookHolder.class);
        ViewHolderFactory.getInstance().register(ShelfData.class, R.layout.book_list_four_book_one_row, ShelfSectionHolder.class);
        ViewHolderFactory.getInstance().register(SimpleDownloadableBookItem.class, R.layout.book_list_one_book_try_read, ReadProgressHolder.class);
        ViewHolderFactory.getInstance().register(RankBookItem.class, R.layout.book_list_one_book_popularity_list, RankBookHolder.class);
        ViewHolderFactory.getInstance().register(DownloadableBookItem.class, R.layout.book_list_one_book_download, DownloadableBookHolder.class);
        ViewHolderFactory.getInstance().register(RankingPage.class, R.layout.book_list_ranking, RankTabsViewHolder.class);
        ViewHolderFactory.getInstance().register(TabItem.class, R.layout.book_list_card_tab_item, TabViewHolder.class);
        ViewHolderFactory.getInstance().register(RankSection.class, R.layout.book_list_card, CustomDescViewHolder.class);
        // The rank package has its own RankBookItem type, distinct from the imported one, so it is
        // named in full and bound to a different layout and holder.
        ViewHolderFactory.getInstance().register(com.lanrera.zxbook.book.list.rank.RankBookItem.class, R.layout.book_list_image_name_rank_item, RankItemViewHolder.class);
        ViewHolderFactory.getInstance().register(CardData.class, R.layout.book_list_image_name_desc, CardHolder.class);
        ViewHolderFactory.getInstance().register(PlainBookItem.class, R.layout.book_list_image_name_read_count, PlainBookHolder.class);
        ViewHolderFactory.getInstance().register(TitleItem.class, R.layout.footer_choiceneess_view, TitleViewHolder2.class);
        ViewHolderFactory.getInstance().register(GainReadTimeItem.class, R.layout.ad_free_read_item, GainReadTimeViewHolder.class);

        Bundle args = getArguments();
        Log.d("BookListFragment", "onCreate: arguments = " + args);

        // A missing key leaves 0, null or false in the field; a listType of 0, for example,
        // reaches the default getPageList branch.
        if (args != null) {
            // This is an unchecked cast; newInstance and createArguments always store an ArrayList
            // under "data".
            ArrayList<ArchItem> items = (ArrayList<ArchItem>) args.getSerializable("data");
            if (items != null) {
                this.items.addAll(items);
            }

            this.listType = args.getInt("list_type");
            this.pageId = args.getLong("id");
            this.pageType = args.getString("pageType");
            this.linkUrl = args.getString("linkUrl");
            this.title = args.getString("title");
            // This overwrites the default of true, so arguments without the key disable lazy
            // loading.
            lazyLoad = args.getBoolean("lazyLoad");
            size = args.getInt("size");
            emptyMessage = args.getString("emptyMsg");

            // When a parent search item is present, it becomes the stats parent and its search id
            // becomes the statInfo keyword; moduleLoader later passes statInfo to the item mapper.
            SearchItemInfo parentItem = (SearchItemInfo) args.getSerializable("parent_item");
            statInfo.setParentItem(parentItem);
            if (parentItem != null) {
                statInfo.setKeyword(String.valueOf(parentItem.getSearchId()));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initViews(View fragmentView) {
        super.initViews(fragmentView);
        // The retry button re-runs the whole load.
        stateLayout.setOnRetryClickListener(this::loadData);

        // updateItemState calls notifyItemChanged on each download progress tick, so change
        // animations are turned off to stop every update from cross-fading the row.
        RecyclerView.ItemAnimator itemAnimator = getRecyclerView().getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            // 关闭 item 更新时的变更动画
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Both listeners are removed in onDestroyView, which ties the adapter-updating callbacks
        // to the view's lifetime.
        BookManager.getInstance().addListener(this);
        DownloadTaskManager.getInstance().addListener(this);
    }

    @Override
    public boolean isSelectable() {
        // A row counts as selectable only while the fragment is resumed and the base class's
        // isVisibleToUser flag is set.
        return this.isResumed() && isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.getInstance().removeListener(this);
        DownloadTaskManager.getInstance().removeListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        Logger2.debug("BookListFragment", "initData: title = " + title);

        // Types 4 to 7 report an exposure event tagged with the list title before any loading.
        if (this.listType == 4 || this.listType == 5 || this.listType == 6 || this.listType == 7) {
            StatsUtils.exposeWithProp("booklist", "title", title);
        }

        // A request is made when hasLoadedPage is true or when no items were supplied; otherwise
        // the supplied items are shown directly.
        if (hasLoadedPage() || items.isEmpty()) {
            // The loading state is shown only before the first page, so content already on screen
            // stays visible while it reloads.
            if (!hasLoadedPage()) {
                stateLayout.showLoading();
            }

            // The page number comes from the base class. finishLoading runs on both success and
            // error because it is attached with doOnTerminate.
            addDisposable(
                    buildRequest(getPageNumber())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(this::finishLoading)
                            .subscribe(list -> {
                                items.clear();
                                items.addAll(list);
                                // An empty list comes back only when the response value is null or
                                // empty, because both loaders otherwise append the footer. A
                                // linkUrl that matches no bean therefore shows just the footer
                                // rather than the empty message.
                                if (list.isEmpty()) {
                                    stateLayout.showEmptyMessage(emptyMessage);
                                } else {
                                    stateLayout.clear();
                                    // The adapter's rows are replaced entirely and then redrawn
                                    // with a full notify.
                                    getAdapter().clearItems();
                                    getAdapter().addItems(list);
                                    getAdapter().notifyDataSetChanged();
                                }
                            }, throwable -> {
                                Logger2.error("BookListFragment", "initData error: ", throwable);
                                // After a page has been shown, a failed reload only logs the error
                                // and leaves the current rows in place.
                                if (!hasLoadedPage()) {
                                    stateLayout.showError((String) null);
                                }
                            }));
        } else {
            // The footer goes on a copy so that repeated calls to loadData do not keep adding
            // footers to the stored items.
            List<ArchItem> shownItems = new ArrayList<>(items);
            addFooter(shownItems);
            getAdapter().clearItems();
            getAdapter().addItems(shownItems);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Turns a home page response into rows. A failed result is thrown as an exception so that the
     * subscriber's error branch runs. When linkUrl is set, only the first bean whose linkUrl
     * matches is mapped, tagged "featured"; otherwise only the first bean is mapped, tagged
     * "free". Example: for three beans and a linkUrl equal to the second bean's, the result is the
     * second bean's rows followed by the footer.
     */
    private Function<HttpResultBean<List<HomePageBean>>, List<ArchItem>> homePageLoader = new Function<HttpResultBean<List<HomePageBean>>, List<ArchItem>>() {
        @Override
        public List<ArchItem> apply(HttpResultBean<List<HomePageBean>> bean) throws Exception {
            if (!bean.isSuccess()) {
                throw new Exception(bean.getMessage());
            }

            List<ArchItem> items = new ArrayList<>();
            List<HomePageBean> value = bean.getValue();

            if (value == null || value.isEmpty()) {
                return items;
            }

            if (!TextUtils.isEmpty(linkUrl)) {
                for (HomePageBean model : value) {
                    if (TextUtils.equals(linkUrl, model.linkUrl)) {
                        items.addAll(BaseItemMapper.mapHomePage(model, new SearchKeywordInfo("featured")));
                        break;
                    }
                }
            } else {
                items.addAll(BaseItemMapper.mapHomePage(value.get(0), new SearchKeywordInfo("free")));
            }

            addFooter(items);
            return items;
        }
    };

    /**
     * Stats context for this list. It starts with the keyword "booklist" until onCreate applies a
     * parent search item, and it is read each time moduleLoader runs.
     */
    private SearchKeywordInfo statInfo = new SearchKeywordInfo("booklist");

    /**
     * Maps every module item in the response, using the list title and statInfo, then appends the
     * footer. Failure and empty responses are handled as in homePageLoader: the first throws and
     * the second returns no rows.
     */
    private Function<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>, List<ArchItem>> moduleLoader = new Function<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>, List<ArchItem>>() {

        @Override
        public List<ArchItem> apply(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> httpResultBean) throws Exception {
            if (!httpResultBean.isSuccess()) {
                throw new Exception(httpResultBean.getMessage());
            }

            List<ArchItem> items = new ArrayList<>();
            List<HomePageBean.ModuleBean.ItemsBean> value = httpResultBean.getValue();
            if (value == null || value.isEmpty()) {
                return items;
            }

            items.addAll(BaseItemMapper.mapItems(value, title, statInfo));
            addFooter(items);

            return items;
        }
    };

    /**
     * 构造请求
     */
    private Observable<List<ArchItem>> buildRequest(int pageNumber) {
        BookApiService apiService = ApiClient.getInstance().getService(BookApiService.class);
        Observable<List<ArchItem>> request;
        // Maps listType to an endpoint: 1 getHomePage, 2 getFreePage, 4 getBookList, 5
        // getDiscountList, 6 getGuestYouLike, 7 and 9 getSameAuthor, 8 getTaskFreeList, and any
        // other value, including 3 and an unset 0, getPageList with pageType. Every call
        // subscribes on the io scheduler. Types 1, 2 and the default map their result with
        // homePageLoader; the rest use moduleLoader.
        switch (listType) {
            case 4: {
                request = apiService.getBookList(pageId, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(moduleLoader);
                break;
            }

            case 5: {
                request = apiService.getDiscountList(pageId, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(moduleLoader);
                break;
            }

            case 7:
            case 9: {
                // Both types share one endpoint; the boolean argument is true only for type 9.
                request = apiService.getSameAuthor(pageId, listType == 9, size, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(moduleLoader);
                break;
            }
            case 6: {
                request = apiService.getGuestYouLike(pageId, size, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(moduleLoader);
                break;
            }
            case 2: {
                request = apiService.getFreePage(pageId, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(homePageLoader);
                break;
            }
            case 1: {
                request = apiService.getHomePage(pageId, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(homePageLoader);
                break;
            }
            case 8: {
                request = apiService.getTaskFreeList(pageId, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(moduleLoader);
                break;

            }

            default:
                request = apiService.getPageList(pageId, pageType, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .map(homePageLoader);
                break;
        }

        return request;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return lazyLoad;
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onItemAction(ItemAction action, Object model, int position) {
        super.onItemAction(action, model, position);

        // The base class sees every action first; only DOWNLOAD_BOOK is handled here, and the
        // model is cast to DownloadableBookItem on the assumption that such rows send it.
        switch (action) {
            case DOWNLOAD_BOOK: {
                DownloadableBookItem item = (DownloadableBookItem) model;
                downloadBook(item);
                break;
            }
        }
    }

    /**
     * Does the shelf and download calls on the io scheduler, off the main thread. The subscriber
     * ignores the emitted item and only logs errors.
     */
    private void downloadBook(DownloadableBookItem model) {
        addDisposable(Observable.just(model)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<DownloadableBookItem>() {
                    @Override
                    public void accept(DownloadableBookItem item) throws Exception {
                        long userId = UserManager.getInstance().getCurrentUserId();
                        boolean isVip = UserManager.getInstance().checkVipStatus(false, userId);

                        // The book is added to the shelf before either download call, whichever
                        // branch follows.
                        BookManager.getInstance().addBookToShelf(item.bookId, item.bookName, item.coverUrl);

                        //不是限时免费且不是vip
                        if (!"limited_free".equals(item.subtitle) && !isVip) {
                            // A non-VIP user with a subtitle other than "limited_free" goes
                            // through downloadAllChapters; every other case uses
                            // downloadAllChaptersOfBook with the user id.
                            BookManager.getInstance().downloadAllChapters(item.bookId, item.bookName);
                        } else {
                            BookManager.getInstance().downloadAllChaptersOfBook(userId, item.bookId, item.bookName);
                        }
                    }
                })
                .subscribe(item -> {
                }, throwable -> Logger2.error("BookListFragment", "downloadBook error: ", throwable)));
    }

    @Override
    public void onBookUpdated(long bookId, String bookName) {
        // Download state codes passed to updateItemState are 0 for idle, 1 for in progress and 2
        // for complete.
        updateItemState(bookId, 0, 0);
    }

    @Override
    public void onStart(long bookId, String bookName, @NonNull Set<Long> chapterIds) {
        updateItemState(bookId, 1, 0);
    }

    @Override
    public void onUpdate(long bookId, String bookName, @NonNull Set<Long> totalIds, @NonNull Set<Long> successIds, @NonNull Set<Long> failedIds) {
        // Progress is an integer percentage with multiplication done first: 3 of 8 chapters gives
        // 300 / 8 = 37.
        updateItemState(bookId, 1, successIds.size() * 100 / totalIds.size());
    }

    @Override
    public void onFinish(long bookId, String bookName, @NonNull Set<Long> totalIds, @NonNull Set<Long> successIds, @NonNull Set<Long> failedIds) {
        // State 2 needs a non-empty set in which every chapter succeeded; otherwise the row drops
        // back to 0. For example, 9 successes out of 10 gives 0.
        updateItemState(bookId, !totalIds.isEmpty() && totalIds.size() == successIds.size() ? 2 : 0, 0);
    }

    /**
     * Scans every adapter row and updates each DownloadableBookItem with the given bookId in
     * place, notifying only those positions. States 0 and 2 are also saved in preferences under
     * the book name followed by the id, so name "A" with id 7 gives key "A7"; the transient state
     * 1 is never saved.
     */
    private void updateItemState(long bookId, int downloadState, int downloadProgress) {
        ItemAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();

        for (int i = 0; i < itemCount; ++i) {
            ArchItem item = adapter.getItem(i);

            if (item instanceof DownloadableBookItem) {
                DownloadableBookItem downloadableBookItem = (DownloadableBookItem) item;
                if (downloadableBookItem.bookId == bookId) {
                    if (downloadState != 1) {
                        PreferenceUtil.putInt(downloadableBookItem.bookName + downloadableBookItem.bookId, downloadState);
                    }
                    downloadableBookItem.downloadState = downloadState;
                    downloadableBookItem.downloadProgress = downloadProgress;

                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
