/*
 * Shows a book's table of contents as a list of volume and chapter rows. loadData takes one of two
 * routes: with a path it builds rows from the static BookModel2 given through setSharedBookModel,
 * and without one it loads the catalog, book detail, purchase info, cached chapter ids, VIP status
 * and ad award on an IO thread, then shows them on the main thread. The remote load also fills the
 * bookDetail, bookType and adAward fields, which the download button later reads. Tapping a
 * chapter closes the screen and opens the reader there. Finished downloads mark rows through the
 * download listener, and a purchase result re-reads the bought flags.
 */
package com.lanrera.zxbook.book.catalog;

import io.reactivex.Observable;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderMode;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 目录Fragment
 */
public class CatalogFragment extends BaseFragment implements ItemClickListener, DownloadTaskManager.DownloadListener2, StateLayout.OnRetryClickListener {
    private static final String TAG = "CatalogFragment";
    /**
     * Static, so it is shared by all instances; only the local route reads it, and onDestroy
     * clears it, so it must be set again before each local catalog loads.
     */
    private static BookModel2 sharedBookModel;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller mViewFastScroller;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.download_divider)
    View mDownloadDivider;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.tv_chapter_count)
    TextView mTvChapterCount;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.rl_sort)
    RelativeLayout mRlSort;

    private ItemAdapter adapter;
    private long bookId;
    private long chapterId;
    private int source;
    private BookDetailChargeBean bookDetail;
    /**
     * Stays 0 until the remote load sets it from the book detail; a non-zero value blocks
     * downloads and unlocks every chapter in convertData.
     */
    int bookType;
    private String bookName;
    private boolean subsidyBook;
    private View downloadAllButton;
    private int catalogTheme;
    private ReaderTheme2 readerTheme;
    /**
     * Replaced during the remote load before convertData runs, since buildChapterItem reads it to
     * set each row's expanded flag.
     */
    private List<Long> purchasedChapterIds = new ArrayList<>();
    /**
     * The same list is cleared and refilled by convertData, handed to the adapter, and later
     * updated in place by refreshPurchase.
     */
    private LinkedList<ArchItem> chapterItems = new LinkedList<>();
    private AdAwardBean adAward;
    private String path;
    private int words;

    public static void setSharedBookModel(BookModel2 bookModel) {
        sharedBookModel = bookModel;
    }

    /**
     * Theme 0 always uses the day theme; any other value follows the reader's configured theme.
     */
    private ReaderTheme2 themeFor(int catalogTheme) {
        return catalogTheme == 0 ? ReaderMode.DAY.getTheme() : ReadingConfig.getInstance().getThemeStyle();
    }

    @Override
    public void onDestroyView() {
        // Same condition as the addListener call in initViews, so the registration and removal
        // stay paired.
        if (bookId > 0) {
            DownloadTaskManager.getInstance().removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_catalog;
    }

    @Override
    public void initViews(View rootView) {
        Bundle arguments = getArguments();
        // Without arguments it shows the error state and returns before any field, listener or
        // adapter is set up.
        if (arguments == null) {
            mStateLayout.dismissLoadingOnError();
            return;
        }
        bookId = arguments.getLong("bookId", 0);
        chapterId = arguments.getLong("chapterId", -1);
        bookName = arguments.getString("bookName");
        // CatalogActivity does not put this key, so the flag is false when the fragment is opened
        // from there.
        subsidyBook = arguments.getBoolean("subsidy_book", false);
        source = arguments.getInt("source", 0);
        if (TextUtils.isEmpty(bookName)) {
            bookName = getString(R.string.catalog);
        }
        catalogTheme = arguments.getInt("catalogTheme", 1);
        readerTheme = themeFor(catalogTheme);
        path = arguments.getString("path");
        words = arguments.getInt("words",0);
        downloadAllButton = rootView.findViewById(R.id.btn_download_all_chapters);
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClick();

                HashMap<String, String> eventMap = new HashMap<>();
                StatsUtils.onEvent("download_all_chapters_click", "catalog", eventMap);
            }
        });
        if (bookId > 0) {
            DownloadTaskManager.getInstance().addListener(this);
        }
        // Maps each item class to its row layout and view holder so ItemAdapter can build both
        // kinds of row.
        ViewHolderFactory.getInstance().register(VolumeItem.class, R.layout.catalog_volume_item, VolumeViewHolder.class);
        ViewHolderFactory.getInstance().register(ChapterItem.class, R.layout.catalog_chapter_item, ChapterViewHolder.class);
        mStateLayout.setOnRetryClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mViewFastScroller.setRecyclerView(mRecyclerView);
        // Keeps the fast-scroller handle in step with the list's scroll position.
        mRecyclerView.addOnScrollListener(mViewFastScroller.getOnScrollListener());
        adapter = new ItemAdapter();
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        mViewFastScroller.setHandleBackground(getResources().getDrawable(readerTheme.getFastScrollerRes()));
        mDownloadDivider.setBackgroundColor(readerTheme.getLineColor());
        mTvDownload.setTextColor(readerTheme.getSelectedTextColor());
        Drawable drawable = ResourceUtil.getDrawable(readerTheme.getDownloadIconRes());
        // setCompoundDrawables draws with the drawable's own bounds, so a 24-dimension square is
        // set before it is attached.
        drawable.setBounds(0, 0,
                (int) ResourceUtil.getDimension(R.dimen.distance_24),
                (int) ResourceUtil.getDimension(R.dimen.distance_24));
        mTvDownload.setCompoundDrawables(drawable, null, null, null);
        // Theme 0 hides the sort row, so toggleSortOrder can only be reached under the other
        // themes.
        if (catalogTheme == 0) {
            mRlSort.setVisibility(View.GONE);
        } else {
            mRlSort.setVisibility(View.VISIBLE);
            mTvSort.setTextColor(readerTheme.getBorderColor());
            mTvSort.setBackgroundResource(readerTheme.getCatalogSortBackgroundRes());
            mTvChapterCount.setTextColor(readerTheme.getBorderColor());
            mTvSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSortOrder();
                }
            });
        }
    }

    private boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }

    private boolean isChargeFreeBook() {
        // True only for a remote catalog whose detail has loaded, with bookType 0 and pay type
        // by_chapter or free; before the load, bookDetail is null and this is false.
        return isPathEmpty() && bookDetail != null &&
                bookType == 0 && ("by_chapter".equals(bookDetail.payType) || "free".equals(bookDetail.payType));
    }

    @Override
    public void loadData() {
        if (isPathEmpty()) {
            loadRemoteCatalog();
        } else {
            loadLocalCatalog();
        }
    }

    private void loadLocalCatalog() {
        Observable.just(path)
                .map(new Function<String, List<ChapterItem>>() {
                    @Override
                    public List<ChapterItem> apply(String s) throws Exception {
                        List<ChapterItem> chapterItemList = new ArrayList<>();
                        // A null shared model gives an empty list, which ends in showEmpty.
                        if (null != sharedBookModel) {
                            int pageIndex = 1;
                            int numPages;
                            for (Chapter chapter : sharedBookModel.getChapters()) {
                                String title = chapter.getTitle();
                                // Chapters without a title get no row and add no pages to the
                                // running page count.
                                if (TextUtils.isEmpty(title)) {
                                    continue;
                                }
                                ChapterItem item = new ChapterItem();
                                item.setSummary(title);
                                // The chapter id goes into the timestamp, which
                                // findCurrentPosition compares with chapterId and onItemAction
                                // passes to the reader.
                                item.setTimestamp(chapter.getId());
                                item.expand();
                                item.setPrice(chapter.getPrice());
                                chapterItemList.add(item);
                                // With words per page set, freeCount holds the chapter's first
                                // page, counting from 1. For example, with words 1000 and word
                                // counts 2500, 1000 and 1, the chapters start on pages 1, 4 and 5.
                                if (words != 0){
                                    // Rounds up by integer division: (2500-1)/1000+1 = 3. A word
                                    // count of 0 still counts as one page, because -1/1000
                                    // truncates to 0.
                                    numPages = (chapter.getWordCount() - 1)/words + 1;
                                    item.freeCount = pageIndex;
                                    pageIndex += numPages;
                                }
                            }
                        }
                        return chapterItemList;
                    }
                })
                .compose(new LoadingTransformer<>(mStateLayout))
                .doOnNext(new Consumer<List<ChapterItem>>() {
                    @Override
                    public void accept(List<ChapterItem> chapterItems) throws Exception {
                        if (chapterItems.isEmpty()) {
                            showEmpty();
                        } else {
                            showChapters(chapterItems);
                        }
                    }
                })
                .doOnSubscribe(this::addDisposable)
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver());
    }

    private void loadRemoteCatalog() {
        // A source of 2 is the local-book flag handed to BookManager for the catalog, detail and
        // purchase lookups.
        final boolean isLocalBook = source == 2;
        addDisposable(Observable.just(isLocalBook)
                .map(new Function<Boolean, CatalogBean>() {
                    @Override
                    public CatalogBean apply(Boolean isLocalBook) throws Exception {
                        // A null catalog cannot pass through RxJava 2's map, so it reaches the
                        // error consumer and the error state is shown.
                        CatalogBean bean = BookManager.getInstance().getCatalog(bookId, isLocalBook);
                        if (bean != null) {
                            // bookType is still its previous value here (0 on the first load),
                            // because it is only set in the next step.
                            bean.book = BookManager.getInstance().getBookDetail(bookId, isLocalBook && bookType == 0);
                        }
                        return bean;
                    }
                })
                .map(new Function<CatalogBean, List<ArchItem>>() {
                    @Override
                    public List<ArchItem> apply(CatalogBean catalogBean) throws Exception {
                        final long userId = UserManager.getInstance().getCurrentUserId();
                        PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfo(userId, bookId, isLocalBook);
                        // These fields are written on the IO thread; the download handlers read
                        // them afterwards on the main thread.
                        bookDetail = catalogBean.book;
                        purchasedChapterIds = BookManager.getInstance().getCachedChapterIds(userId, bookId, catalogBean, isLocalBook);
                        boolean vipUser = UserManager.getInstance().checkVipStatus(false, userId);
                        adAward = AdAwardManager.getInstance().loadReadFreeTime();
                        bookType = bookDetail.getBookType();
                        // A non-zero book type is passed as subsidyBookUnlocked, which unlocks
                        // every chapter row.
                        convertData(catalogBean, purchaseInfo, vipUser, adAward, bookDetail.getBookType() != 0);
                        Logger2.verbose(TAG, "book:" + catalogBean.book.id + "purchaseInfo: " + purchaseInfo);
                        // Returns the shared field list itself, which the subscriber then adds to
                        // the adapter.
                        return chapterItems;
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(mStateLayout))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ArchItem>>() {
                    @Override
                    public void accept(List<ArchItem> chapterItems) throws Exception {
                        if (chapterItems.isEmpty()) {
                            showEmpty();
                        } else {
                            // The count is the list size, so volume header rows are counted along
                            // with chapters.
                            mTvChapterCount.setText("本书共" + chapterItems.size() + "章");
                            adapter.addItems(chapterItems);
                            adapter.notifyDataSetChanged();
                            int position = findCurrentPosition(chapterItems);
                            mRecyclerView.scrollToPosition(position);
                            mStateLayout.clear();
                            updateDownloadVisibility();
                            reportPageStat();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(TAG, "initData:", throwable);
                        // On error it only hides the loading view; the retry listener calls
                        // loadData again.
                        mStateLayout.dismissLoadingOnError();
                    }
                }));
    }

    private void showEmpty() {
        mStateLayout.showEmptyWithImage(0, getString(R.string.empty_catalog_msg), R.color.text_color_black_20);
        // The empty view matches the list's theme, dark only under NightTheme.
        if (readerTheme instanceof NightTheme) {
            mStateLayout.switchToDarkMode();
        } else {
            mStateLayout.switchToLightMode();
        }
    }

    private void refreshPurchase() {
        // Re-reads purchase info server-first on the IO thread, updates each chapter's bought flag
        // in place, then redraws on the main thread.
        Observable.just(bookId).map(aLong -> {
            PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfoServerFirst(UserManager.getInstance().getCurrentUserId(), bookId);
            if (null != chapterItems && 0 != chapterItems.size()){
                for (ArchItem archItem:chapterItems){
                    // Volume rows are skipped; a chapter is matched by its in-book index, not its
                    // id.
                    if (archItem instanceof ChapterItem) {
                        ((ChapterItem) archItem).bought = purchaseInfo.hasBuyChapter(((ChapterItem) archItem).index);
                    }
                }
            }
            return chapterItems;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<LinkedList<ArchItem>>() {
            @Override
            public void accept(LinkedList<ArchItem> list) throws Exception {
                adapter.notifyDataSetChanged();
            }
        }).subscribe(new LoggingObserver());
    }

    private void updateDownloadVisibility() {
        // Only ever shows the button; nothing here hides it again.
        if (isChargeFreeBook()) {
            //付费的免费书才有下载全本
            downloadAllButton.setVisibility(View.VISIBLE);
            mViewFastScroller.invalidate();
        }
    }

    private void onDownloadClick() {
        //根据入口来源确定下载来源
        int downloadFrom = 0;
        switch (source) {
            case 1:
                downloadFrom = 5;
                break;
            case 2:
                downloadFrom = 4;
                break;
            case 3:
                downloadFrom = 5;
                break;
        }

        // Any non-zero book type only shows a toast, whatever the source.
        if (bookType != 0) {
            ToastUtil.showShortToast("暂不支持下载");
            return;
        }
        // A limited-free discount, a free pay type or an unexpired ad award adds the book to the
        // shelf and downloads it directly. Before the remote load, bookDetail and adAward are
        // null, so the code goes to DownloadActivity.
        if (bookDetail != null && ("limited_free".equals(bookDetail.discountType) || "free".equals(bookDetail.payType)
                || adAward != null && !adAward.hasExpired())) {
            addToShelf();
        } else {
            DownloadActivity.startDownloadFromFragment(this, bookId, chapterId, downloadFrom);
        }
    }

    private void addToShelf() {
        addDisposable(UserManager.getInstance().loginAndGetUserId(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    // Without a detail it can only download by book id; with one it builds a shelf
                    // record from the detail's id, name, cover and last chapter index.
                    if (bookDetail == null) {
                        BookManager.getInstance().downloadBook(userId, bookId, " ");
                    } else {
                        BookShelfRecord shelfRecord = new BookShelfRecord(bookDetail.id, bookDetail.name, "", bookDetail.coverUrl, 1, bookDetail.lastChapterInBookIdx);
                        BookManager.getInstance().addToShelfAndDownload(userId, shelfRecord);

                    }
                })
        );
    }

    /**
     * Used by the local route, whose items have no theme yet, so the theme is applied to each item
     * before they are added.
     */
    public void showChapters(List<ChapterItem> chapters) {
        mTvChapterCount.setText("本书共" + chapters.size() + "章");
        for (ChapterItem chapter : chapters) {
            chapter.setTheme(readerTheme);
        }
        adapter.addItems(chapters);
        adapter.notifyDataSetChanged();
        int position = findCurrentPosition(chapters);
        mRecyclerView.scrollToPosition(position);
        mStateLayout.clear();
        updateDownloadVisibility();
        reportPageStat();
    }

    /**
     * 阅读器目录页曝光
     */
    private void reportPageStat(){
        String enterPage = "";
        // Theme 0 reports book_detail, 1 or 2 report reader, and any other value reports an empty
        // page name.
        switch (catalogTheme) {
            case 0:
                enterPage = "book_detail";
                break;
            case 1:
            case 2:
                enterPage = "reader";
                break;
            default:
                break;
        }
        StatsUtils.reportCatalogExposed(enterPage);
    }

    /**
     * Marks the first chapter row whose id equals chapterId as current and returns its index.
     * Volume rows count in that index: for [volume, chapter 10, chapter 11] with chapterId 11, it
     * returns 2. With no match, the list stays at position 0.
     */
    private int findCurrentPosition(List<? extends ArchItem> chapters) {
        int position = 0;
        for (int i = 0; i < chapters.size(); i++) {
            ArchItem torrentItem = chapters.get(i);
            if (torrentItem instanceof ChapterItem
                    && ((ChapterItem) torrentItem).getTimestamp() == chapterId) {
                ((ChapterItem) torrentItem).setCurrent(true);
                position = i;
                break;
            }
        }
        return position;
    }

    @WorkerThread
    private void convertData(CatalogBean catalog, @NonNull PurchaseInfo purchaseInfo, boolean vipUser, AdAwardBean adAward, boolean subsidyBookUnlocked) {
        long startTime = SystemClock.elapsedRealtimeNanos();
        long userId = UserManager.getInstance().getCurrentUserId();
        chapterItems.clear();
        BookDetailChargeBean bookDetail = catalog.book;
        if (catalog.chapters != null) {
            //纯章节式
            for (CatalogBean.ChapterBean chapterBean : catalog.chapters) {
                // In the flat layout every chapter gets true for the downloaded flag.
                ChapterItem item = buildChapterItem(purchaseInfo, userId, bookDetail, chapterBean,
                        true, vipUser, adAward, subsidyBookUnlocked);
                chapterItems.add(item);
            }
        } else if (catalog.volumes != null) {
            //分卷式
            int totalVolumeCount = catalog.volumes.size();
            for (int i = 0; i < totalVolumeCount; i++) {
                CatalogBean.VolumeBean volumeBean = catalog.volumes.get(i);
                VolumeItem volumeItem = new VolumeItem();
                volumeItem.setName(volumeBean.name);
                volumeItem.setTheme(readerTheme);
                chapterItems.add(volumeItem);
                if (volumeBean.chapters != null) {
                    for (int j = 0; j < volumeBean.chapters.size(); j++) {
                        // In the volume layout the last chapter of each volume gets false; the
                        // others get true.
                        ChapterItem item = buildChapterItem(purchaseInfo, userId, bookDetail,
                                volumeBean.chapters.get(j), j != volumeBean.chapters.size() - 1,
                                vipUser, adAward, subsidyBookUnlocked);
                        chapterItems.add(item);
                    }
                }
            }
        }

        long endTime = SystemClock.elapsedRealtimeNanos();
        // Nanoseconds divided by 1,000,000 gives milliseconds.
        Logger2.verbose(TAG, "convertData: " + (endTime - startTime) / 1000000f);
    }

    @NonNull
    private ChapterItem buildChapterItem(@NonNull PurchaseInfo purchaseInfo, long userId, BookDetailChargeBean bookDetail,
                                         CatalogBean.ChapterBean chapterBean, boolean isDownloaded, boolean vipUser,
                                         AdAwardBean adAward, boolean subsidyBookUnlocked) {
        ChapterItem item = new ChapterItem();
        item.setTimestamp(chapterBean.id);
        item.bookId = chapterBean.bookId;
        item.setSummary(chapterBean.name);
        item.setCurrent(chapterBean.id == chapterId);
        item.setDownloaded(isDownloaded);
        item.setTheme(readerTheme);
        item.setPrice(chapterBean.price);
        // A chapter is unlocked when the book's pay type is free, the user is VIP, or the book
        // type is non-zero.
        item.setUnlocked("free".equals(bookDetail.payType) || vipUser || subsidyBookUnlocked);
        item.index = chapterBean.inBookIdx;
        item.bought = purchaseInfo.hasBuyChapter(chapterBean.inBookIdx);
        // The expanded flag starts from the cached chapter ids; onFinish sets it later for
        // downloads that succeed.
        item.setExpanded(purchasedChapterIds.contains(chapterBean.id));
        // The ad award is attached only for task-limited-free books.
        if (bookDetail.taskLimitFree) {
            item.setAdAward(adAward);
        }
        return item;
    }

    @Override
    public void onItemAction(ItemAction action, Object item, int position) {
        switch (action) {
            case TO_READER:
                ChapterItem chapterItem = (ChapterItem) item;
                long timestamp = chapterItem.getTimestamp();
                // finish only schedules the close, so getActivity still returns the activity for
                // starting the reader.
                getActivity().finish();
                if (TextUtils.isEmpty(path)) {
                    //网络书籍
                    ReaderActivity.startReaderAtChapter(getActivity(), bookId, timestamp, 7);
                } else {
                    //本地书籍
                    ReaderActivity.startLocalReaderAtChapter(getActivity(), path, timestamp, 7);
                }
                break;
        }
    }

    @Override
    public void onRetryClick() {
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only request 3302 with result 3301 does anything: it passes the result on to the
        // activity and refreshes the bought flags. Other results for 3302 are dropped, and other
        // request codes go to super.
        if (requestCode == 3302) {
            if (resultCode == 3301) {
                getActivity().setResult(resultCode);
                refreshPurchase();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart(long bookId, String extra, @NonNull Set<Long> requestedIds) {

    }

    @Override
    public void onUpdate(long bookId, String extra, @NonNull Set<Long> chapterIds, @NonNull Set<Long> successIds, @NonNull Set<Long> failedIds) {

    }

    @Override
    public void onFinish(long bookId, String extra, @NonNull Set<Long> chapterIds, @NonNull Set<Long> successIds, @NonNull Set<Long> failedIds) {
        // The download listener is shared across books, so events for other books are ignored.
        if (bookId != this.bookId) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof ChapterItem) {
                ChapterItem chapterItem = (ChapterItem) item;
                // Only ids that succeeded are marked; failed ids leave their rows as they are.
                if (!chapterItem.isExpanded() && successIds.contains(chapterItem.getTimestamp())) {
                    chapterItem.setExpanded(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any instance's destruction clears the shared model for all instances.
        sharedBookModel = null;
    }

    private void toggleSortOrder() {
        if (adapter.getItems() != null) {
            // Reverses the adapter's rows in place, so positions flip; onFinish still finds its
            // rows because it scans them all.
            Collections.reverse(adapter.getItems());
        }
        adapter.notifyDataSetChanged();
        // The current label decides the direction: a label of 倒序 becomes 正序 and reports false, and
        // any other label becomes 倒序 and reports true.
        if (mTvSort.getText().equals("倒序")) {
            mTvSort.setText("正序");
            StatsUtils.reportClickCatalogRevert(false);
        } else {
            mTvSort.setText("倒序");
            StatsUtils.reportClickCatalogRevert(true);
        }
    }
}
