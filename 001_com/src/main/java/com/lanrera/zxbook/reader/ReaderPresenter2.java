/*
 * Runs the reading screen on top of AbstractReader. It fills the loader hooks for local files and
 * chargeable online books, and it handles the purchase panel: single and discounted chapter buys,
 * whole-book buys, welfare and coupon offers, and recharge. It also handles bookshelf prompts, the
 * menu and local-file cloud sync. The constructor registers this object with ReadingConfig,
 * SpeechPlayer and BookShelfManager, and onDestroyReader removes those registrations, so the two
 * lists must change together. Blocking work runs on RxJava worker schedulers and is tracked by
 * addDisposable. Award-expiry timers go into their own container, so pausing cancels them without
 * touching other work.
 */
package com.lanrera.zxbook.reader;

import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.stat.util.NetworkUtils;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.RecommendDialogHost;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.cp.dangdang.DangDangException;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardDialog;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.error.ReaderFailureException;
import com.lanrera.zxbook.reader.exit.AddBookshelfDialog;
import com.lanrera.zxbook.reader.exit.ExitController;
import com.lanrera.zxbook.reader.exit.ExitDelegate;
import com.lanrera.zxbook.reader.localbook.LocalBookProcessor;
import com.lanrera.zxbook.reader.localbook.LocalChapterProcessor;
import com.lanrera.zxbook.reader.online.OnlineBookProcessor;
import com.lanrera.zxbook.reader.online.ReaderDispatcher;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.text.CoverBook;
import com.lanrera.zxbook.reader.model.text.TextBookModel;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.BookBase;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.page.ReadRecommendActivity;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.reader.purchase.PurchaseClickListener;
import com.lanrera.zxbook.reader.purchase.PurchaseInfoBuilder;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.purchase.PurchaseViewAdInfo;
import com.lanrera.zxbook.reader.purchase.PurchaseViewConfirmDialog;
import com.lanrera.zxbook.reader.purchase.PurchaseViewHelper;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;
import com.lanrera.zxbook.reader.animation.ReaderView;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfCallback;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;
import com.lanrera.zxbook.view.dialog.LoadingTransformer.DialogProvider;
import com.lanrera.zxbook.view.dialog.LoadingTransformer.LoadingCallback;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for ReaderActivity. Besides the reader base class it answers theme and auto-close
 * changes from ReadingConfig, menu show and dismiss events, every button on the purchase panel
 * (PurchaseClickListener), the recommend-dialog host calls and bookshelf sync results. Most
 * handlers first check that getBook() is a ChargeableBook, because only those books carry prices,
 * locked chapters and purchase info.
 */
public class ReaderPresenter2 extends AbstractReader implements ReadingConfig.ThemeListener, ReadingConfig.AutoCloseListener, MenuView.OnDismissListener, MenuView.OnShowListener, PurchaseClickListener, RecommendDialogHost, BookShelfCallback {

    /**
     * Set by setMenuView. onBackPressed, onSpeakingChanged, hideSelectionMenu and onThemeChanged
     * use it without a null check, so the activity must call setMenuView before those events can
     * arrive.
     */
    private MenuView menuView;
    /**
     * The per-screen PurchaseViewHelper that draws the purchase panel and holds the current ad
     * award and welfare offer; it is not the PurchaseManager singleton. setupPurchaseView and the
     * purchase callbacks call it directly, so setPurchaseView must run before the first page is
     * shown.
     */
    private PurchaseViewHelper purchaseManager;
    /**
     * Discount confirmation dialog opened by onDiscountSelected; onGotoPositionSuccess dismisses
     * it and sets it back to null after a discounted purchase.
     */
    private PurchaseViewConfirmDialog confirmDialog;

    /**
     * Maps a local file path to the sync id used for its upload. A second sync of the same path
     * reuses the first UUID instead of creating a new one.
     */
    private HashMap<String, String> syncIdMap = new HashMap<>();
    /**
     * Dialog from showBuyConfirm, kept so onDestroyReader can dismiss it if it is still open.
     */
    private Dialog alertDialog;
    /**
     * Add-to-bookshelf prompt created in onBackPressed; onDestroyReader dismisses it and sets it
     * to null.
     */
    private AddBookshelfDialog exitDialog;
    /**
     * Holds only the award-expiry timer. Keeping it apart from the addDisposable container lets
     * cancelTimers clear it on pause and before each reschedule without stopping loads or
     * purchases.
     */
    CompositeDisposable disposables2 = new CompositeDisposable();
    /**
     * Result of the last balance check in setupPurchaseView: false when a locked chapter costs
     * more than the cached balance, true otherwise. onCloseBook sets it back to false, and
     * onRefreshBook passes it to exitHelper.
     */
    private boolean buyable;
    /**
     * elapsedRealtime taken in onStopReader; 0 means no stop is waiting to be measured.
     * onAfterResume compares against it to decide whether book info is stale.
     */
    private long pausedAt = 0;
    /**
     * Created lazily by showLoginDialog and released in onDestroyReader.
     */
    private RecommendDialogHelper loginDialog;
    private FreeReadAwardView freeReadAwardView;
    /**
     * True from onResumeReader until onPerformPause; canShowRecommend returns it, so recommend
     * dialogs appear only while the reader is in the foreground.
     */
    private boolean resumed = false;
    /**
     * Built in the constructor around the activity and this presenter. Many paths send it reader
     * state: the loaded book, whether the balance is enough, and hide and show calls around
     * purchases and recharge.
     */
    private ExitController exitHelper;
    /**
     * Kept apart from the base class's copy so onThemeChanged can switch it between dark and
     * light.
     */
    private StateLayout stateLayout2;
    /**
     * Parses local book files in loadBookMetadata.
     */
    private LocalBookProcessor bookLoader;
    /**
     * Loads, updates and extracts text from local chapters, which are LocalTextCursorState
     * instances.
     */
    private LocalChapterProcessor localTextHelper;
    /**
     * Processes and refreshes online chargeable book metadata; onDestroyReader shuts it down.
     */
    private OnlineBookProcessor bookRefresher;
    /**
     * Loads, preloads and extracts text for online chapters, which are BaseBookInfo instances.
     */
    private ReaderDispatcher onlineTextHelper;


    /**
     * Wires the presenter to the activity, the reader view and the state layout, and applies the
     * current theme's light or dark mode at once. The helpers and processors are created here,
     * before any book is opened, because the load hooks use them without null checks.
     */
    public ReaderPresenter2(ReaderActivity activity, ReaderView readerView, StateLayout stateLayout) {
        super(activity, readerView, stateLayout);
        // The activity is stored again here as the ReaderActivity subtype; isDownloadEnabled and
        // getSupportFragmentManager are reached through this field.
        this.activity = activity;
        this.exitHelper = new ExitDelegate(activity, this);
        this.stateLayout2 = stateLayout;

        // onThemeChanged repeats this check, so the light and dark state follows every theme
        // switch.
        if (ReadingConfig.getInstance().getThemeStyle() instanceof NightTheme) {
            stateLayout2.switchToDarkMode();
        } else {
            stateLayout2.switchToLightMode();
        }

        // One processor for each direction: local versus online, and book metadata versus chapter
        // text.
        this.bookLoader = new LocalBookProcessor();
        this.localTextHelper = new LocalChapterProcessor();
        this.bookRefresher = new OnlineBookProcessor();
        this.onlineTextHelper = new ReaderDispatcher();
        // Each of these registrations, plus the SpeechPlayer and BookShelfManager ones below, has
        // a matching removal in onDestroyReader. Adding one without the other would leave this
        // presenter reachable from the singletons after the screen closes.
        ReadingConfig.getInstance().addThemeListener(this);
        ReadingConfig.getInstance().addAutoCloseListener(this);
        ReadingConfig.getInstance().addAutoReadListener(this);
        ReadingConfig.getInstance().addConfigListener(this);

        // The speech player reads text through this presenter's getSelectedText and related hooks;
        // onDestroyReader sets the source back to null.
        SpeechPlayer.getInstance().setBookTextSource(this);
        SpeechPlayer.getInstance().addListener(this);
        BookShelfManager.getInstance().addListener(this);
    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public void showReadAward(final ReadAwardBean bean, int state) {
        freeReadAwardView.setState(state);
        if (state != 0) {
            freeReadAwardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReadAwardDialog(bean);
                    StatsUtils.reportEventOnPage("click_free_read_award_entrance", "reader");
                }
            });
        }
    }

    /**
     * 展示阅读奖励鼓励框
     */
    private void showReadAwardDialog(ReadAwardBean bean) {
        // The dialog shows the bean with the timer's current award progress; confirming it asks
        // readingTimer to refresh so the new progress is used.
        ReadAwardDialog dialog = new ReadAwardDialog(activity, bean, readingTimer.getAwardProgress());
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readingTimer.refresh();
            }
        });
        dialog.show();
    }

    @Override
    protected void initBookState(long userId, BookModel2 bookModel) {
        updateCredits(userId);
        UserManager.getInstance().refreshUserInfo(userId);
    }

    /**
     * Single.just(true) only triggers the pipeline, so the blocking getCredits call runs on
     * getScheduler(). The loaded credits stay inside PurchaseManager and the emitted value is
     * thrown away. Later calls to getCachedCredits, as in setupPurchaseView, read what this fetch
     * stored.
     */
    private void updateCredits(long userId) {
        addDisposable(Single.just(Boolean.valueOf(true))
                .subscribeOn(getScheduler())
                .doOnSuccess(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean b) throws Exception {
                        Logger2.debug("Reader", "update credits start");
                        PurchaseManager.getInstance().getCredits(userId);
                        Logger2.debug("Reader", "update credits success");
                    }
                })
                .subscribe());
    }

    public void setFreeReadAwardView(FreeReadAwardView view) {
        freeReadAwardView = view;
    }

    public void setMenuView(MenuView menu) {
        menuView = menu;
        menuView.setReader(this);
        menuView.setOnShowListener(this);
        menuView.setOnDismissListener(this);
    }

    public void setPurchaseView(PurchaseView view) {
        if (purchaseManager != null) {
            purchaseManager.release();
        }
        purchaseManager = new PurchaseViewHelper(view, this);
    }

    @Override
    protected void onBookLoaded(@NonNull BookModel2 bookModel) {
        ReadTrackManager.getInstance().trackRead(bookModel);
        final boolean local = bookModel instanceof LocalBook;
        boolean free = false;
        if (bookModel instanceof ChargeableBook) {
            ChargeableBook book = (ChargeableBook) bookModel;

            if (bookModel.getBookType() != BookType.EPUB) {
                syncPurchaseInfo(book);
                refreshBookInfo(book);
            }
            free = book.isFree();

            refreshAwardInfoIfNeed(bookModel);
            readingTimer.setAwardConfig(book.getReadAwardConfig());
        }

        StatsUtils.reportOpenBook(local, free);
    }

    /**
     * map sits above subscribeOn, so refreshIfNeeded runs on getScheduler(); only the result log
     * is moved to the main thread. Success and failure are only logged, and the reader keeps
     * whatever book info it already has.
     */
    private void refreshBookInfo(final ChargeableBook book) {
        addDisposable(Observable.just(book)
                .map(new Function<ChargeableBook, Boolean>() {
                    @Override
                    public Boolean apply(ChargeableBook bookInfo) throws Exception {
                        Logger2.debug("Reader", "refreshBookInfo: book = " + bookInfo);
                        return bookRefresher.refreshIfNeeded(bookInfo);
                    }
                })
                .subscribeOn(getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        Logger2.debug("Reader", "refreshBookInfo complete: book = " + book + ", success = " + success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error("Reader", "refreshBookInfo error: book = " + book, e);
                    }
                }));
    }

    /**
     * Fetches this user's purchase record for the book from the server on a background scheduler.
     * Nothing is returned here; startDownloadOrBuy later reads the result through
     * getCachedPurchaseInfo and calls this again when that cache is empty.
     */
    private void syncPurchaseInfo(final ChargeableBook book) {
        addDisposable(Single.just(book)
                .doOnSuccess(new Consumer<ChargeableBook>() {
                    @Override
                    public void accept(ChargeableBook book) throws Exception {
                        PurchaseManager.fetchPurchaseInfoFromServer(getUserId(), book.getBookId());
                    }
                })
                .subscribeOn(getScheduler())
                .subscribe());
    }

    @Override
    protected void refreshView() {
        setupPurchaseView();
        checkFreeExpired();
        if (menuView != null) {
            menuView.updateProgressMenu();
        }
    }

    /**
     * Toast提示书籍过期
     */
    private void checkFreeExpired() {
        BookModel2 bookModel2 = getBook();
        if (bookModel2 == null) {
            return;
        }

        if (bookModel2 instanceof ChargeableBook) {
            ChargeableBook book = (ChargeableBook) bookModel2;
            long bookId = book.getBookId();
            BookManager manager = BookManager.getInstance();
            if (manager.isNeedShowExpired(bookId)) {
                ToastUtil.showShortToast(R.string.free_expired);
                StatsUtils.reportFreeExpired(bookId);
                manager.markHasShowedExpired(bookId);
            }
        }
    }

    /**
     * 注销timer
     */
    private void cancelTimers() {
        disposables2.clear();
    }

    /**
     * Sets up one timer that fires onFreeTimeExpired at the award deadline. Calling cancelTimers
     * first keeps at most one timer alive. Example: a deadline of 1,000,600,000 ms and a server
     * time of 1,000,000,000 ms give a 600,000 ms delay, which is ten minutes. A null bean, a null
     * deadline or an expired award leaves no timer running.
     */
    private void scheduleAwardTimeout(AdAwardBean bean) {
        cancelTimers();
        long currentTime = ServerTimeUtil.getServerTime();
        if (bean == null
                || bean.deadline == null
                || bean.hasExpired()) {
            return;
        }
        // Uses server time rather than device time, so a wrong device clock does not move the
        // expiry.
        long duration = bean.deadline - currentTime;
        Disposable disposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) (ignored) -> {
                            onFreeTimeExpired();
                        }
                        , (Consumer<Throwable>) e -> {
                            Logger2.warn("Reader", "postTimeOverAction: ", e);
                        }
                );
        disposables2.add(disposable);
    }

    /**
     * Timer callback for the ad-award deadline. Unlike checkFreeExpired, it shows its toast
     * without asking isNeedShowExpired, then marks the book so checkFreeExpired will not repeat
     * it.
     */
    private void onFreeTimeExpired() {
        BookModel2 bookModel2 = getBook();
        if (bookModel2 == null) {
            return;
        }

        if (bookModel2 instanceof ChargeableBook) {
            ChargeableBook book = (ChargeableBook) bookModel2;
            long bookId = book.getBookId();
            ToastUtil.showShortToast(R.string.free_time_expired);
            StatsUtils.reportFreeExpired(bookId);
            BookManager.getInstance().markHasShowedExpired(bookId);
        }
    }

    @Override
    protected boolean handleOpenError(BookModel2 bookModel2, ReadPosition startPosition, ReaderException e) {
        if (e instanceof ReaderFailureException) {
            if (!(bookModel2 instanceof OnlineBook)) {
                throw new IllegalStateException("no copyright for book: " + bookModel2);
            }
            OnlineBook book = (OnlineBook) bookModel2;
            long bookId = book.getBookId();
            String bookName = book.getBookName();
            ReadRecommendActivity.startNoCopyrightPage(activity, bookId, bookName);
            activity.finish();
            return true;
        }
        if (e instanceof DangDangException) {
            DangDangException dangException = (DangDangException) e;
            if (bookModel2 instanceof ChargeableBook) {
                ChargeableBook book = (ChargeableBook) bookModel2;
                boolean error = showBuyConfirm(dangException, book, startPosition);
                // showBuyConfirm returns false when it has shown a dialog, so the result is
                // inverted: a dialog shown means the error was handled.
                return !error;
            }
            return false;
        }
        return false;
    }

    /**
     * Codes 1, 4 and 5 get a confirm dialog; code 5 uses the file-error message and the others use
     * the download hint. Any other code returns true, meaning nothing was shown. Confirming sets
     * the book's download-confirmed flag and reopens it at the same start position. Cancelling
     * closes the reader, and a touch outside does not cancel.
     */
    private boolean showBuyConfirm(DangDangException dangException, @NonNull final ChargeableBook book, @Nullable final ReadPosition startPosition) {
        int code = dangException.getErrorCode();
        if (code == 1
                || code == 4
                || code == 5) {
            int msg = R.string.download_hint;
            if (code == 5) {
                msg = R.string.file_error_hint;
            }
            alertDialog = new CommonDialog.Builder(activity)
                    .setMessage(msg)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(R.string.confirm)
                    .setNegativeButton(R.string.cancel)
                    .setOnClickListener((dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                book.setDownloadConfirmed(true);
                                openBook(book, startPosition);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                activity.finish();
                                dialog.dismiss();
                                break;
                        }
                    }).show();
            return false;
        }
        return true;
    }

    @Override
    protected void releaseBook(BookModel2 book) {
        if (book instanceof ChargeableBook) {
            List<Chapter> list = ((ChargeableBook) book).getChapters();
            for (Chapter chapter : list) {
                if (!(chapter instanceof TextBookModel)) {
                    continue;
                }
                TextBookModel textBookModel = ((TextBookModel) chapter);
                if (!textBookModel.isCacheable() || !textBookModel.isLoaded()) {
                    continue;
                }
                textBookModel.setLoaded(false);
            }
        }
    }

    @Override
    protected void loadBookMetadata(long bookId, @NonNull BookModel2 bookModel2) throws ReaderException {
        exitHelper.updateReaderState(bookModel2);
        if (bookModel2 instanceof LocalBook) {
            ReadingConfig.getInstance().setFullScreen(true);
            LocalBook book = (LocalBook) bookModel2;
            bookLoader.parse(bookId, book);
        } else if (bookModel2 instanceof ChargeableBook) {
            ReadingConfig.getInstance().setFullScreen(false);
            ChargeableBook book = (ChargeableBook) bookModel2;
            bookRefresher.process(bookId, book);

            exitHelper.show();
        }
    }

    @Override
    protected boolean tryLoadCachedChapter(long bookId, BookModel2 bookModel2, Chapter chapter, boolean prefetch) {
        if (prefetch && bookModel2 instanceof ChargeableBook) {
            ChargeableBook book = (ChargeableBook) bookModel2;
            return AutoBuyRecordManager.getInstance().hasRecord(book.getBookId(), bookId);
        }
        return false;
    }

    @Override
    protected void loadChapterContent(long bookId, BookModel2 bookModel2, Chapter chapter, boolean prefetch) throws CodedReaderException {
        if (bookModel2 instanceof LocalBook) {
            LocalBook book = (LocalBook) bookModel2;
            if (chapter instanceof LocalTextCursorState) {
                LocalTextCursorState cursor = (LocalTextCursorState) chapter;
                localTextHelper.loadChapter(bookId, book, cursor);
            }
        } else if (bookModel2 instanceof ChargeableBook) {
            ChargeableBook book = (ChargeableBook) bookModel2;
            if (chapter instanceof BaseBookInfo) {
                BaseBookInfo bookChapter = (BaseBookInfo) chapter;
                if (prefetch) {
                    autoBuyChapter(bookId, book, bookChapter);
                }
                onlineTextHelper.load(bookId, book, bookChapter);
            }
        }
    }

    @Override
    protected void updateChapterState(long bookId, BookModel2 bookModel2, Chapter chapter) {
        if (chapter instanceof LocalTextCursorState) {
            LocalTextCursorState cursor = (LocalTextCursorState) chapter;
            localTextHelper.updateChapter(bookId, (LocalBook) bookModel2, cursor);
        } else if (chapter instanceof BaseBookInfo) {
            BaseBookInfo bookChapter = (BaseBookInfo) chapter;
            onlineTextHelper.preload(bookId, (ChargeableBook) bookModel2, bookChapter);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onUserChanged(User user) {
        super.onUserChanged(user);
        exitHelper.show();
    }

    /**
     * Buys a prefetched chapter in the background only when the user turned on auto-buy for this
     * book and buying is not disabled. It pays the book's discounted price for the chapter. A
     * PurchaseException is logged and swallowed, so the chapter still goes on to load, locked,
     * instead of failing the prefetch.
     */
    @WorkerThread
    private void autoBuyChapter(long bookId, ChargeableBook book, BaseBookInfo chapter) {
        try {
            boolean bookAutoBuyState = AutoBuyRecordManager.getInstance().hasRecord(book.getBookId(), bookId);
            if (!bookAutoBuyState) {
                return;
            }
            if (book.isBuyDisabled()) {
                return;
            }
            buyChapter(bookId, book, chapter, book.getDiscountedPrice(chapter), true);
        } catch (PurchaseException error) {
            Logger2.error("Reader", "buyChapter: ", error);
        }
    }

    /**
     * Public entry point so the activity can rebuild the purchase panel, for example after a
     * recharge.
     */
    public void refreshPurchaseView() {
        setupPurchaseView();
    }

    /**
     * Rebuilds the purchase panel from the current book and chapter. The price is taken only from
     * a loaded BaseBookInfo chapter of a chargeable book and is 0 on the cover page. The same pass
     * updates the right padding and the balance flags used by exitHelper and onRefreshBook.
     */
    private void setupPurchaseView() {
        BookModel2 book = getBook();
        ChargeableBook chargeableBook = null;
        if (book instanceof ChargeableBook) {
            chargeableBook = (ChargeableBook) book;
        }

        BaseBookInfo chapter = null;
        if (book != null) {
            Chapter item = book.getCurrentChapter();
            if (item instanceof BaseBookInfo) {
                chapter = (BaseBookInfo) item;
            }
        }

        // The cover page has no chapter to sell, so the chapter is dropped and the price stays 0.
        if (getPageView().isShowingCover()) {
            chapter = null;
        }
        int chapterPrice = 0;

        if (chargeableBook != null && chapter != null && chapter.isLoaded()) {
            chapterPrice = chargeableBook.getDiscountedPrice(chapter);
        }

        boolean landscape = ReadingConfig.getInstance().isReaderLandscape();
        boolean free = chapterPrice == 0;
        // The page uses full width in portrait or when the chapter is free; only a priced chapter
        // in landscape gets the narrower layout. Example: landscape with a price of 30 gives
        // matchParent false.
        boolean matchParent = !landscape || free;
        Logger2.debug("Reader", "setupPurchaseView: matchParent: " + matchParent + ", landscape: " + landscape + ", free: " + free + ", chapter: " + chapter);
        ReadingConfig.getInstance().updatePaddingRight(matchParent);
        boolean enough = true;

        // The balance check runs only for a locked chapter. Books charged by book compare against
        // the whole-book price, the rest against the chapter price. With no cached credits the
        // balance counts as 0. Example: balance 20 and price 30 give enough false; an unlocked
        // chapter keeps enough true.
        if (chargeableBook != null && chapter != null && chapter.isLocked()) {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(getUserId());
            int balance = 0;
            if (creditsBean != null) {
                balance = creditsBean.totalAmount;
            }
            int price = chargeableBook.isChargeByBook() ? chargeableBook.getBookPrice() : chapterPrice;
            enough = balance >= price;
        }
        buyable = enough;
        exitHelper.setRecharged(enough);

        // A null book or chapter is still passed on, so the helper can hide or reset the panel
        // when there is nothing to sell.
        purchaseManager.showPurchase(chargeableBook, chapter, chapterPrice, getUserId());
    }

    @Override
    public void onPageLoadedAll() {
        super.onPageLoadedAll();
        setupPurchaseView();
        refreshPage();
    }

    @Override
    @MainThread
    public void onSpeakingChanged(boolean speaking) {
        super.onSpeakingChanged(speaking);
        if (!speaking) {
            menuView.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            menuView.dismiss();
            return true;
        }
        if (menuView.dismiss()) {
            return true;
        }
        if (exitHelper.isShowing()) {
            return true;
        }

        BookModel2 book = getBook();
        if (book == null) {
            return false;
        }

        if (book.isInBookshelf()) {
            return false;
        }

        boolean result = false;

        if (book instanceof OnlineBook) {
            OnlineBook onlineBook = (OnlineBook) book;
            String title = onlineBook.getBookName();
            String image = onlineBook.getCoverUrl();
            Chapter chapter = onlineBook.getCurrentChapter();
            // An empty string is used when there is no current chapter, so the dialog always gets
            // a subtitle.
            String name = "";
            if (chapter != null) {
                name = chapter.getTitle();
            }

            exitDialog = AddBookshelfDialog.newInstance(activity.getSupportFragmentManager(), title, name, image);
            exitDialog.setCallback(new AddBookshelfDialog.Callback() {
                @Override
                public void onCancel() {
                    StatsUtils.reportAddBookShelfCancel();
                    activity.finish();
                }

                @Override
                public void onConfirm() {
                    addToShelf("reader_dialog");

                    activity.finish();
                }
            });
            StatsUtils.reportAddBookShelfExposed();
            result = true;
        }
        return result;
    }

    /**
     * Builds a bookshelf record and adds it asynchronously. Local books use type 0 and their path,
     * with id 0 and no cover. All other books use type 1, and only OnlineBook supplies id and
     * cover. The position is the index of the last chapter when it is a BaseBookInfo, otherwise 0.
     * The chapter list must not be empty, because its last element is read. The book is marked as
     * shelved at once, and onSyncResult can later set the flag to the real outcome.
     */
    public void addToShelf(String from) {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        long bookId = 0;
        String path = "";
        String image = "";
        int type = 0;

        if (book instanceof LocalBook) {
            LocalBook local = (LocalBook) book;
            path = local.getPath();
            type = 0;
        } else {
            if (book instanceof OnlineBook) {
                OnlineBook online = ((OnlineBook) book);
                bookId = online.getBookId();
                image = online.getCoverUrl();
            }
            type = 1;
        }

        List<Chapter> list = book.getChapters();
        int position = 0;
        Chapter last = list.get(list.size() - 1);
        if (last instanceof BaseBookInfo) {
            BaseBookInfo info = (BaseBookInfo) last;
            position = info.getIndex();
        }
        String bookName = book.getBookName();
        BookShelfRecord record = new BookShelfRecord(bookId, bookName, path, image, type, position);
        BookShelfManager.getInstance().addRecordAsync(record, getUserId());

        StatsUtils.reportAddBookShelfClick(record.bookId, record.bookName, from, "reader");
        book.setInBookShelf(true);

        // Only these two source tags show a confirmation toast; purchase paths add the book to the
        // shelf without one.
        if ("reader_menu_bottom".equals(from) || "reader_dialog".equals(from)) {
            ToastUtil.showShortToast("已加入书架");
        }
    }

    @Override
    public void onPageDrawn(PagePosition direction) {
        super.onPageDrawn(direction);
        switch (direction) {
            case PREVIOUS:
                if (isAtBookStart() && !isOpening()) {
                    showFirstPageTip();
                }
                break;
            case NEXT:
                if (isAtBookEnd() && !isOpening()) {
                    showNextRecommend();
                }
                break;
        }
    }

    private void showFirstPageTip() {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }
        ToastUtil.showShortToast(R.string.reader_first_page_tips);
    }

    /**
     * Opens the ending page. Non-online books pass id 0 and finished true, because only OnlineBook
     * reports an id and a finished state.
     */
    private void showNextRecommend() {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        long bookId = 0;
        boolean finished = true;
        if (book instanceof OnlineBook) {
            OnlineBook online = (OnlineBook) book;
            bookId = online.getBookId();
            finished = online.isFinished();
        }
        String bookName = book.getBookName();
        ReadRecommendActivity.startEndingPage(activity, bookId, finished, bookName);
    }

    @Override
    public boolean canTurnPage(PagePosition direction) {
        BookModel2 book = getBook();
        if (book == null) {
            return false;
        }
        if (!(book instanceof ChargeableBook)) {
            return false;
        }
        PageViewCallbacks pageView = getPageView();
        Chapter current = book.getCurrentChapter();

        if (isLockedChapter(current)) {
            return true;
        }

        switch (direction) {
            case PREVIOUS:
                Chapter prev = book.getPreviousChapter();
                boolean isHeader = current.isFirstPage(pageView.getCurrentPage());
                boolean isNull = prev == null;
                return isHeader && !isNull && isLockedChapter(prev);
            case NEXT:
                Chapter next = book.getNextChapter();
                boolean isTail = current.isLastPage(pageView.getCurrentPage());
                boolean isNextNull = next == null;
                return isTail && !isNextNull && isLockedChapter(next);
        }
        return false;
    }

    /**
     * Only BaseBookInfo chapters can be locked; null and every other chapter type count as
     * unlocked.
     */
    private boolean isLockedChapter(Chapter chapter) {
        if (chapter == null) {
            return false;
        }

        if (!(chapter instanceof BaseBookInfo)) {
            return false;
        }

        BaseBookInfo chapter1 = (BaseBookInfo) chapter;
        return chapter1.isLocked();
    }

    @Override
    public void onPageDetached(PagePosition direction) {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        switch (direction) {
            case PREVIOUS:
                Chapter prev = book.getPreviousChapter();
                if (prev == null) {
                    showFirstPageTip();
                    return;
                }
                gotoPosition(prev.getEndPosition());
                break;
            case NEXT:
                Chapter next = book.getNextChapter();
                if (next == null) {
                    showNextRecommend();
                    return;
                }
                gotoPosition(next.getStartPosition());
                break;
        }
    }

    @Override
    public void onChapterChanged(Chapter oldChapter, Chapter newChapter) {
        checkFreeExpired();
        ReaderJumpHelper.increaseReadChapters();
        // 显示章节跳转
        if (ReaderJumpHelper.isNeedShowChapterJump()) {
            boolean landscape = ReadingConfig.getInstance().isReaderLandscape();
            ReadingConfig.getInstance().updatePaddingRight(!landscape);
            purchaseManager.resumeAfterAd();
            ReaderJumpHelper.onChapterJumpTriggered();
        }
    }

    @Override
    public void hideSelectionMenu() {
        menuView.showMenu();
    }

    @Override
    protected void onResumeReader() {
        BookModel2 book = getBook();
        refreshAwardInfoIfNeed(book);
        setupPurchaseView();
        resumed = true;
    }

    /**
     * Does nothing unless the purchase-view ad feature is on. The old ad award is cleared first,
     * so books without a task award show none. For a task-award book, the reward ad is fetched,
     * its expiry timer is rescheduled, and the panel is rebuilt only when the helper holds an
     * award the user can receive.
     */
    private void refreshAwardInfoIfNeed(BookModel2 bookModel2) {
        if (!PurchaseViewAdInfo.isFeatureEnabled()) {
            return;
        }

        purchaseManager.clearAdAward();

        if (!(bookModel2 instanceof ChargeableBook)) {
            return;
        }

        ChargeableBook book = (ChargeableBook) bookModel2;

        if (book.taskAward) {
            Disposable disposable = Observable.fromCallable((Callable<AdAwardBean>) () -> purchaseManager.getRewardAd())
                    .subscribeOn(Schedulers.io())
                    .doOnNext((AdAwardBean bean) -> {
                        scheduleAwardTimeout(bean);
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<AdAwardBean>) (bean) -> {
                        if (purchaseManager.getAdAward() != null) {
                            if (!bean.canReceive) {
                                return;
                            }
                            setupPurchaseView();
                        }
                    }, (Consumer<Throwable>) e -> {
                        Logger2.warn("Reader", "refreshAwardInfoIfNeed: ", e);
                    });
            addDisposable(disposable);
        }
    }

    @Override
    protected void onPerformPause() {
        cancelTimers();
        resumed = false;
    }

    @Override
    protected void onAfterResume() {
        // 离开阅读器超过30分钟后回来时刷新书籍信息
        if (pausedAt != 0) {
            long duration = SystemClock.elapsedRealtime() - pausedAt;
            if (duration > 30 * 60 * 1000) {
                pausedAt = 0;
                BookModel2 book = getBook();
                if (book == null) {
                    return;
                }
                if (book instanceof ChargeableBook) {
                    ChargeableBook chargeableBook = (ChargeableBook) book;
                    chargeableBook.setNeedRefreshInfo(true);
                    chargeableBook.setNeedRefreshChapters(true);
                    refreshBookInfo(chargeableBook);
                }
            }
        }
    }

    @Override
    protected void onStopReader() {
        pausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onCloseBook() {
        buyable = false;
        if (purchaseManager != null) {
            purchaseManager.reset();
        }
    }

    @Override
    public void onBooksAdded(List<BookShelfRecord> list) {

    }

    @Override
    public void onBooksRemoved(List<BookShelfRecord> list) {

    }

    @Override
    protected void onDestroyReader() {
        BookModel2 book = getBook();
        if (book instanceof LocalBook) {
            LocalBook local = (LocalBook) book;
            local.saveReadPosition();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        bookRefresher.shutdown();
        SpeechPlayer.getInstance().removeListener(this);
        SpeechPlayer.getInstance().release();
        SpeechPlayer.getInstance().setBookTextSource(null);
        ReadingConfig.getInstance().removeThemeListener(this);
        ReadingConfig.getInstance().removeAutoCloseListener(this);
        ReadingConfig.getInstance().removeAutoReadListener(this);
        ReadingConfig.getInstance().removeConfigListener(this);
        BookShelfManager.getInstance().removeListener(this);
        if (purchaseManager != null) {
            purchaseManager.release();
        }
        readerMonitor.onStop();
        readingTimer.release();
        if (loginDialog != null) {
            loginDialog.release();
        }
    }

    @Override
    public void onShown(MenuView view) {
        if (ReadingConfig.getInstance().isAutoReading()) {
            getReaderView().refresh();
        }
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        if (book instanceof ChargeableBook) {
            ChargeableBook chargeableBook = (ChargeableBook) book;
            addDisposable(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return chargeableBook.isFullyPurchased();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean fullyPurchased) throws Exception {
                            setupDownloadEntry(fullyPurchased);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger2.error("Reader", "onShow: ", e);
                        }
                    }));
        } else if (book instanceof LocalBook) {
            LocalBook local = (LocalBook) book;
            showSyncOption(local.getPath());

            if (readerMonitor.hasAward()) {
                view.setTopBarMoreMenu(clickedView -> {
                    StatsUtils.onEvent("click_score_entrance_menu", "reader", readerMonitor.getStatsParams());
                    UserManager.getInstance()
                            .loginForAction(activity, () -> readerMonitor.jumpToAward(activity))
                            .subscribe();
                }, readerMonitor.getStatsParams());
            } else {
                view.setTopBarMoreMenu(null, null);
            }
        }
    }

    /**
     * Maps sync state to the top-bar action. Status 3 is used when SyncManager reports the file as
     * local, and 2 while it is uploading. Status 4 with no click handler is used when the upload
     * queue is full or the file was skipped. Otherwise status 1 is used with a sync handler.
     */
    private void showSyncOption(String path) {
        SyncManager syncManager = SyncManager.getInstance();
        if (syncManager.isBookLocal(path)) {
            addSyncMenuItem(3, path);
        } else if (syncManager.isUploading(path)) {
            addSyncMenuItem(2, path);
        } else if (syncManager.isUploadQueueFull() || syncManager.isSyncSkipped(path)) {
            menuView.setTopBarAction(4, null);
        } else {
            addSyncMenuItem(1, path);
        }
    }

    private void addSyncMenuItem(int status, String path) {
        // A tap asks for login first, then runs syncBookShelf through an empty Observable whose
        // completion action is subscribed on the main thread, because that method touches views
        // and shows toasts.
        menuView.setTopBarAction(status, (View v) -> {
            UserManager.getInstance()
                    .loginForAction(activity, new Runnable() {
                        @Override
                        public void run() {
                            Observable.empty().doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    syncBookShelf(path);
                                }
                            })
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                        }
                    })
                    .subscribe();
        });
    }

    /**
     * Does nothing but show a toast when offline. Otherwise it reuses or creates the path's sync
     * id and switches the action to the uploading state. It runs the blocking upload on the IO
     * scheduler and reports the result on the main thread. A failure also asks SyncManager to
     * refresh the remote list. Either way showSyncOption then picks the action for the new state.
     */
    private void syncBookShelf(String path) {
        Context context = this.menuView.getContext();
        if (!NetworkUtils.isOnline(context)) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        StatsUtils.onEvent("click_reader_sync_local", "reader", null);

        String syncId = syncIdMap.get(path);
        if (syncId == null) {
            syncId = UUID.randomUUID().toString();
            syncIdMap.put(path, syncId);
        }

        ToastUtil.showShortToast("开始同步");
        menuView.setTopBarAction(2, null);

        final String syncIdCopy = syncId;
        Observable.fromCallable((Callable<Boolean>) () -> SyncManager.getInstance().uploadBook(syncIdCopy, path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((success) -> {
                    if (success) {
                        ToastUtil.showShortToast("同步成功");
                    } else {
                        ToastUtil.showShortToast("同步失败");
                        SyncManager.getInstance().refreshRemote(getUserId());
                    }
                    showSyncOption(path);
                })
                .subscribe();
    }

    @Override
    public void onDismissed(MenuView view) {
        if (ReadingConfig.getInstance().isAutoReading()) {
            getReaderView().restoreTouch();
        }
    }

    /**
     * The download entry is set only when the book is not fully purchased, is not EPUB, and the
     * activity allows downloads; in all other cases the top-bar listener is left as it was.
     */
    private void setupDownloadEntry(boolean fullyPurchased) {
        if (fullyPurchased) {
            return;
        }
        if (getBook() == null) {
            return;
        }
        if (getBook().getBookType() == BookType.EPUB) {
            return;
        }
        if (!activity.isDownloadEnabled()) {
            return;
        }

        menuView.setTopBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadOrBuy();
            }
        });
    }

    /**
     * Decides what the download entry does for a chargeable book. Books that are free, free for
     * this user, not downloadable, or holding a live task award are only added to the shelf and
     * downloaded. Per-chapter books open the download page at the current chapter, or at -1 when
     * there is none. Whole-book books need cached purchase info: without it a fetch is started and
     * nothing else happens on this tap. A whole buy goes to the shelf, and anything else opens the
     * buy dialog.
     */
    private void startDownloadOrBuy() {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        if (book instanceof ChargeableBook) {
            ChargeableBook chargeableBook = (ChargeableBook) book;

            ReaderActivity readerActivity = activity;
            AdAwardBean adAwardBean = purchaseManager.getAdAward();
            boolean addBookshelf = chargeableBook.isFreeForUser() || chargeableBook.isFree() ||
                    !readerActivity.isDownloadEnabled() ||
                    (chargeableBook.taskAward
                            && adAwardBean != null
                            && !adAwardBean.hasExpired());
            if (addBookshelf) {
                addToBookshelf(chargeableBook);
            } else if (chargeableBook.isChargeByChapter()) {
                long id = -1;
                if (chargeableBook.getCurrentChapter() != null) {
                    id = chargeableBook.getCurrentChapter().getId();
                }
                downloadBook(chargeableBook, id, 2);
            } else if (chargeableBook.isChargeByBook()) {
                PurchaseInfo info = PurchaseManager.getCachedPurchaseInfo(getUserId(), chargeableBook.getBookId());
                if (info == null) {
                    Logger2.warn("Reader", "download: purchaseInfo == null");
                    syncPurchaseInfo(chargeableBook);
                } else if (info.isWholeBuy()) {
                    addToBookshelf(chargeableBook);
                } else {
                    startPurchaseActivity(activity,
                            chargeableBook.getBookName(),
                            chargeableBook.getBookPrice(),
                            chargeableBook.getBookId(),
                            chargeableBook.getLastChapterIndex(),
                            chargeableBook.getCoverUrl(),
                            chargeableBook.isBuyDisabled()
                    );
                }
            }
        }
    }


    /**
     * The record is built before login and uses the last chapter's index, so the chapter list must
     * not be empty and its last entry must be a BookBase. After the login emits, BookManager both
     * adds the book to the shelf and starts its download.
     */
    private void addToBookshelf(ChargeableBook chargeableBook) {
        List<Chapter> list = chargeableBook.getChapters();
        BookBase chapter = (BookBase) list.get(list.size() - 1);
        BookShelfRecord record = new BookShelfRecord(chargeableBook.getBookId(), chargeableBook.getBookName(), "", chargeableBook.getCoverUrl(), 1, chapter.getIndex());
        addDisposable(UserManager.getInstance()
                .loginAndGetUserId(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((userId) -> {
                    BookManager.getInstance().addToShelfAndDownload(getUserId(), record);
                }));
    }


    /**
     * Opens the whole-book buy dialog only after login, and only when the emitted user id is not
     * -1. Login errors are logged and nothing opens.
     */
    private void startPurchaseActivity(Activity activity, String name, int price, long bookId, int lastChapterIdx, String bookImagePath, boolean buyDisable) {
        int requestCode = 999;
        int type = 2;
        addDisposable(UserManager.getInstance().loginAndGetUserId(activity)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        if (userId != -1) {
                            BuyBookDialogActivity.start(activity, name, price, bookId, lastChapterIdx, bookImagePath, buyDisable, requestCode, type);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error("Reader", "startPurchaseActivity: ", e);
                    }
                }));
    }

    /**
     * Downloads from the current chapter with type 3; missing books or chapters and non-chargeable
     * books do nothing.
     */
    private void downloadCurrentChapter() {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }
        Chapter chapter = book.getCurrentChapter();
        if (chapter == null) {
            return;
        }
        if (!(book instanceof ChargeableBook)){
            return;
        }

        ChargeableBook chargeableBook = (ChargeableBook) book;
        downloadBook(chargeableBook, chapter.getId(), 3);
    }


    /**
     * 下载书籍或者指定的章节
     */
    private void downloadBook(ChargeableBook chargeableBook, long position, int type) {
        AdAwardBean adAwardBean = purchaseManager.getAdAward();
        boolean downloadN = chargeableBook.taskAward
                && adAwardBean != null
                && !adAwardBean.hasExpired();
        if (downloadN) {
            BookManager.getInstance().downloadBook(getUserId(), chargeableBook.getBookId(), chargeableBook.getBookName());
        } else {
            DownloadActivity.startDownloadWithChapter(activity, chargeableBook.getBookId(), position, type);
        }
    }


    /**
     * 弹出充值的dialog
     */
    private void rechargeForReader() {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        RechargePlanActivity.startDialogForResult(activity, 1, "reader");
    }


    /**
     * Opens the whole-book buy dialog and adds the book to the shelf before the outcome is known.
     * It then reads credits and hides the exit helper when the balance is below the book price, so
     * the helper does not cover the recharge path.
     */
    private void buyWholeBook() {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        BuyBookDialogActivity.start(activity,
                chargeableBook.getBookName(),
                chargeableBook.getBookPrice(),
                chargeableBook.getBookId(),
                chargeableBook.getLastChapterIndex(),
                chargeableBook.getCoverUrl(),
                chargeableBook.isBuyDisabled(),
                999,
                3);

        addToShelf("buy_by_book");
        CreditsBean bean = PurchaseManager.getInstance().getCredits(getUserId());
        int balance = 0;
        if (bean != null) {
            balance = bean.totalAmount;
        }

        if (balance < chargeableBook.getBookPrice()) {
            exitHelper.hide();
        }
    }


    /**
     * Buys the current chapter at the given price in the background, behind a loading dialog with
     * a 100 ms argument. The buy flag syncs the auto-buy record after the purchase: it is added
     * when buy is true and missing, and removed when buy is false and present. The record step
     * runs only if buyChapter did not throw. On success the chapter is reopened.
     */
    private void buyCurrentChapter(boolean buy, int price) {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        Chapter chapter = chargeableBook.getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        BaseBookInfo bookChapter = (BaseBookInfo) chapter;
        // A disabled book shows the configured tip and reports a stat before any request is sent.
        if (chargeableBook.isBuyDisabled()) {
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            StatsUtils.reportBuyDisable(chargeableBook.getBookId());
            return;
        }
        addDisposable(Observable.just(Boolean.valueOf(true))
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        buyChapter(getUserId(), chargeableBook, bookChapter, price, false);

                        boolean hasBuyRecord = AutoBuyRecordManager.getInstance().hasRecord(chargeableBook.getBookId(), getUserId());
                        if (buy && !hasBuyRecord) {
                            AutoBuyRecordManager.getInstance().addRecord(chargeableBook.getBookId(), getUserId(), chargeableBook.getBookName());
                        } else if (!buy && hasBuyRecord) {
                            AutoBuyRecordManager.getInstance().removeRecord(chargeableBook.getBookId(), getUserId());
                        }
                    }
                })
                .compose(new LoadingTransformer(new DialogProvider() {
                    @Override
                    public LoadingCallback getDialog() {
                        return new LoadingDialog(activity, activity.getString(R.string.purchasing));
                    }
                }, 100L))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        refreshAfterPurchase(bookChapter, book);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error("Reader", "buyCurrentChapter: ", e);
                        setupPurchaseView();
                        // Set when the failure was a price change, so the generic error toast is
                        // skipped.
                        boolean unknown = false;
                        if (e instanceof PurchaseException) {
                            PurchaseException purchaseException = (PurchaseException) e;
                            // A 1002 failure whose server price is nonzero and differs from the
                            // price sent is treated as a price change: the panel is shown again at
                            // the server price. Example: price 30 and server price 35 show the
                            // panel at 35; a server price of 0 or 30 gives the generic toast.
                            if (purchaseException.code == 1002
                                    && purchaseException.result != null
                                    && purchaseException.result.serverPrice != 0
                                    && price != purchaseException.result.serverPrice) {
                                purchaseManager.showPurchase(chargeableBook, bookChapter, purchaseException.result.serverPrice, getUserId());
                                unknown = true;
                                ToastUtil.showShortToast("价格已更新，需要重新购买");
                            }
                        }

                        if(!unknown){
                            ToastUtil.showShortToast("购买出错");
                        }
                    }
                }));
    }

    /**
     * Called after a discounted purchase: closes the confirm dialog and reloads the book so the
     * newly unlocked chapters are shown.
     */
    public void onGotoPositionSuccess() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        reloadBook();
    }

    /**
     * Clearing the loaded flag makes openBook fetch the chapter again instead of reusing the
     * locked copy; a null position reopens at the current place.
     */
    private void refreshAfterPurchase(BaseBookInfo bookChapter, BookModel2 book) {
        bookChapter.setLoaded(false);
        setupPurchaseView();
        openBook(book, null);
    }

    /**
     * Throws PurchaseException on failure and returns normally when the chapter is already
     * unlocked, refreshing credits in that case. It runs on a worker thread and makes blocking
     * calls. The map collects the stat parameters for both the success and failure events.
     */
    private void buyChapter(long userId, ChargeableBook chargeableBook, BaseBookInfo bookChapter, int price, boolean autoBuy) throws PurchaseException {
        boolean needBuy = PurchaseManager.getInstance().isContentLocked(userId, chargeableBook.getBookId(), bookChapter.getId());
        if (!needBuy) {
            updateCredits(userId);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(price));
        map.put("book_id", String.valueOf(chargeableBook.getBookId()));
        map.put("chapter_id", String.valueOf(bookChapter.getId()));
        map.put("book_name", String.valueOf(chargeableBook.getBookName()));
        map.put("auto_buy", String.valueOf(autoBuy));
        try {
            // The cached balance is trusted when it covers the price. Otherwise fresh credits are
            // fetched, and code 1004 is thrown only when that fetch returns a balance still below
            // the price. A null fetch still goes on to the server purchase. Example: cached 20,
            // price 30, fetched 50 continues; fetched 25 throws.
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(userId);
            if (creditsBean == null || creditsBean.totalAmount < price) {
                CreditsBean bean = PurchaseManager.getInstance().fetchCreditsFromService(userId);
                if (bean != null && bean.totalAmount < price) {
                    throw new PurchaseException(1004);
                }
            }

            PurchaseResult result = PurchaseManager.buyChapters(chargeableBook.getBookId(), new long[]{bookChapter.getId()}, price, autoBuy);

            // The shelf add and the coin update run before the success check, so a failed purchase
            // still stores the server's remaining credits.
            addToShelf("buy_by_chapter");

            PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, userId);
            if (!result.success) {
                // Carrying the result lets buyCurrentChapter compare the server price with the
                // price it sent.
                throw new PurchaseException(1002, result);
            }

            purchaseManager.markChapterBought(bookChapter);
            Logger2.info("Reader", "buyChapter: " + bookChapter + " success!");
            StatsUtils.onEventValue("calc_buy_single_chapter_success", "reader", map, price);
        } catch (PurchaseException e) {
            Logger2.error("Reader", "buyChapter: " + bookChapter + " error!", e);
            map.put("exception_message", e.getMessage());
            map.put("exception_stacktrace", Log.getStackTraceString(e));
            StatsUtils.onEventValue("calc_buy_single_chapter_fail", "reader", map, price);
            // The stats are recorded and the exception is rethrown so callers can react;
            // autoBuyChapter swallows it and buyCurrentChapter shows an error.
            throw e;
        }
    }

    /**
     * Same flow as buyChapter for a batch. The chapter ids and the total come from the builder,
     * the purchase runs if any of the chapters is still locked, and the auto-buy flag is whether
     * the purchase panel is showing. Unlike buyChapter it does not mark a chapter as bought, and
     * the caller reloads the whole book instead.
     */
    private void buyChapterWithDiscount(long userId, ChargeableBook chargeableBook, BaseBookInfo bookChapter, PurchaseInfoBuilder builder) throws PurchaseException {
        boolean needBuy = PurchaseManager.getInstance().isAnyContentLocked(userId, chargeableBook.getBookId(), builder.getChapterIds());
        if (!needBuy) {
            updateCredits(userId);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(builder.getPrice()));
        map.put("book_id", String.valueOf(chargeableBook.getBookId()));
        map.put("chapter_id", String.valueOf(bookChapter.getId()));
        map.put("book_name", String.valueOf(chargeableBook.getBookName()));
        map.put("auto_buy", String.valueOf(purchaseManager.isViewShowing()));
        final int price = builder.getPrice();
        boolean autoBuy = purchaseManager.isViewShowing();

        try {
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(userId);
            if (creditsBean == null || creditsBean.totalAmount < price) {
                CreditsBean bean = PurchaseManager.getInstance().fetchCreditsFromService(userId);
                if (bean != null && bean.totalAmount < price) {
                    throw new PurchaseException(1004);
                }
            }

            PurchaseResult result = PurchaseManager.buyChapters(chargeableBook.getBookId(), builder.getChapterIds(), price, autoBuy);

            addToShelf("buy_by_chapter");

            PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, userId);
            if (!result.success) {
                throw new PurchaseException(1002, result);
            }

            Logger2.info("Reader", "buyChapter: " + bookChapter + " success!");
            StatsUtils.onEventValue("calc_buy_single_chapter_success", "reader", map, price);
        } catch (PurchaseException e) {
            Logger2.error("Reader", "buyChapter: " + bookChapter + " error!", e);
            map.put("exception_message", e.getMessage());
            map.put("exception_stacktrace", Log.getStackTraceString(e));
            StatsUtils.onEventValue("calc_buy_single_chapter_fail", "reader", map, price);
            throw e;
        }
    }

    /**
     * Checks login on the IO scheduler and runs the action on the main thread. When not logged in,
     * the login dialog is shown and the action is dropped, not queued. A null action only performs
     * the login prompt.
     */
    private void runIfLoggedIn(Runnable runnable) {
        addDisposable(Observable.fromCallable((Callable<Boolean>) () -> UserManager.getInstance().isLoggedIn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loggedIn -> {
                    if (loggedIn) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        showLoginDialog();
                    }
                })
                .subscribe());
    }

    /**
     * Reuses one helper for the screen and asks it to show the free-reward login prompt.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new RecommendDialogHelper(this);
        }
        loginDialog.obtainFreeReward(null, true);
    }

    @Override
    public void onBuyClick() {
        runIfLoggedIn(this::buyWholeBook);
    }

    @Override
    public void onBuyChaptersAction() {
        runIfLoggedIn(this::downloadCurrentChapter);
    }

    @Override
    public void onBuy() {
        ExclusiveWelfare welfare = purchaseManager.getExclusiveWelfare();
        if (welfare != null) {
            buyWithWelfare(welfare);
        } else {
            Logger2.error("Reader", "onBuyWelfare: welfare null!");
        }
    }

    @Override
    public void onNewBuy() {
        ExclusiveWelfare welfare = purchaseManager.getExclusiveWelfare();
        if (welfare != null) {
            rechargeWithWelfare(welfare);
        } else {
            Logger2.error("Reader", "onRechargeWelfare: welfare null!");
        }
    }

    @Override
    public void onCouponBuyEnough() {
        ExclusiveWelfare welfare = purchaseManager.getExclusiveWelfare();
        if (welfare != null) {
            buyWithCoupon();
        } else {
            Logger2.error("Reader", "onBuyWelfare: welfare null!");
        }
    }

    @Override
    public void onCouponBuyInsufficient() {
        RechargePlanActivity.startDialogForResult(activity, 1, "reader");
        exitHelper.hide();
    }

    /**
     * Opens the recharge dialog for the welfare package and hides the exit helper. This call and
     * buyWithWelfare differ only in the last argument, 3004 here and 3003 there.
     */
    private void rechargeWithWelfare(@NonNull ExclusiveWelfare welfare) {
        RechargePlanBean.PackagesBean rawPack = welfare.rechargePackageVo;
        DialogActivity.startRecharge(activity,
                rawPack.money,
                rawPack.planId,
                rawPack.id,
                rawPack.credits,
                rawPack.creditsGift,
                3004);

        exitHelper.hide();
    }

    /**
     * Despite the name, no purchase is made here. After the book, chapter and buy-disabled checks,
     * it opens the recharge dialog for the welfare package. A missing package is only logged.
     */
    private void buyWithWelfare(ExclusiveWelfare welfare) {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        Chapter chapter = chargeableBook.getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        BaseBookInfo bookChapter = (BaseBookInfo) chapter;

        if (chargeableBook.isBuyDisabled()) {
            StatsUtils.reportBuyDisable(chargeableBook.getBookId());
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        RechargePlanBean.PackagesBean rawPack = welfare.rechargePackageVo;
        if (rawPack == null) {
            Logger2.error("Reader", "buyWelfare: pkg null!");
        } else {
            DialogActivity.startRecharge(activity,
                    rawPack.money,
                    rawPack.planId,
                    rawPack.id,
                    rawPack.credits,
                    rawPack.creditsGift,
                    3003);

            exitHelper.hide();
        }
    }


    /**
     * Spends the welfare coupon on the current chapter. It reads the welfare from the helper
     * without a null check, so callers must make sure an offer exists. The server call and the
     * shelf and coin updates run on the IO scheduler behind a loading dialog. Success reloads the
     * book and resets the panel. Failure offers a retry keyed by the welfare type.
     */
    public void buyWithCoupon() {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        Chapter chapter = chargeableBook.getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        BaseBookInfo bookChapter = (BaseBookInfo) chapter;

        if (chargeableBook.isBuyDisabled()) {
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        ExclusiveWelfare welfare = purchaseManager.getExclusiveWelfare();
        HashMap<String, String> map = new HashMap<>();
        map.put("money", String.valueOf(welfare.couponsBean.amount));
        map.put("value", String.valueOf(welfare.couponsBean.chapters));
        map.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(getUserId()).newUser));

        addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
                    @Override
                    public PurchaseResult call() throws Exception {
                        return PurchaseManager.getInstance().buyConpusWelfare(chargeableBook.getBookId(),
                                bookChapter.getId(),
                                welfare.couponsBean.amount,
                                welfare.couponsBean.id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(result -> {
                    addToShelf("buy_by_chapter");

                    PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, getUserId());
                    // The coins are updated before the success check, and a failure result becomes
                    // code 1002 so it reaches the error handler.
                    if (!result.success) {
                        throw new PurchaseException(1002, result);
                    }
                    Logger2.info("Reader", "buyCounpons: " + welfare + " success!");
                })
                .compose(new LoadingTransformer(new DialogProvider() {
                    @Override
                    public LoadingCallback getDialog() {
                        return new LoadingDialog(activity, AppHelper.getContext().getString(R.string.purchasing));
                    }
                }))
                .subscribe(new Consumer<PurchaseResult>() {
                    @Override
                    public void accept(PurchaseResult purchaseResult) throws Exception {
                        reloadBook();
                        purchaseManager.reset();
                        StatsUtils.onEvent("welfare_coupons_buy_success", "reader", map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error("Reader", "buyWelfare error!: ", e);
                        StatsUtils.onEvent("welfare_coupons_buy_error", "reader", map);
                        showWelfareRetry(welfare.type);
                    }
                }));
    }


    /**
     * Buys the current chapter with the exclusive welfare price. It follows the same shape as
     * buyWithCoupon but does nothing after logging when no welfare is available, and it does not
     * reset the panel on success.
     */
    public void buyWelfareItem() {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        Chapter chapter = chargeableBook.getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        BaseBookInfo bookChapter = (BaseBookInfo) chapter;

        if (chargeableBook.isBuyDisabled()) {
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        ExclusiveWelfare welfare = purchaseManager.getExclusiveWelfare();
        if (welfare == null) {
            Logger2.error("Reader", "buyWelfare: welfare null!");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("money", String.valueOf(welfare.money));
            map.put("value", String.valueOf(welfare.value));
            map.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(getUserId()).newUser));

            addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
                        @Override
                        public PurchaseResult call() throws Exception {
                            return PurchaseManager.getInstance().buyExclusiveWelfare(chargeableBook.getBookId(),
                                    bookChapter.getId(),
                                    welfare.money,
                                    welfare.id);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnNext(result -> {
                        addToShelf("buy_by_chapter");

                        PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, getUserId());
                        if (!result.success) {
                            throw new PurchaseException(1002, result);
                        }

                        Logger2.info("Reader", "buyWelfare: " + welfare + " success!");
                    })
                    .compose(new LoadingTransformer(new DialogProvider() {
                        @Override
                        public LoadingCallback getDialog() {
                            return new LoadingDialog(activity, AppHelper.getContext().getString(R.string.purchasing));
                        }
                    }))
                    .subscribe(new Consumer<PurchaseResult>() {
                        @Override
                        public void accept(PurchaseResult purchaseResult) throws Exception {
                            reloadBook();
                            StatsUtils.onEvent("welfare_buy_success", "reader", map);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger2.error("Reader", "buyWelfare error!: ", e);
                            StatsUtils.onEvent("welfare_buy_error", "reader", map);
                            showWelfareRetry(welfare.type);
                        }
                    }));
        }
    }

    /**
     * The dialog cannot be cancelled. Retry repeats the purchase by type, "chapter" or "coupon".
     * Any other type just closes the dialog.
     */
    private void showWelfareRetry(String type) {
        new CommonDialog.Builder(activity)
                .setMessage(R.string.welfare_retry)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveColor(activity.getResources().getColor(R.color.theme_color))
                .setPositiveButton(R.string.retry)
                .setOnClickListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if ("chapter".equals(type)) {
                            buyWelfareItem();
                        } else if ("coupon".equals(type)) {
                            buyWithCoupon();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onSkip() {
        purchaseManager.refreshWelfare();
    }

    @Override
    public void buyWithCoins(int price) {
        // Whether the panel is showing is read when the login check finishes; that value becomes
        // the buy flag that adds or removes the auto-buy record.
        runIfLoggedIn(() -> buyCurrentChapter(purchaseManager.isViewShowing(), price));
    }

    @Override
    public void onRechargeRequired() {
        // The exit helper is hidden before the recharge dialog opens.
        runIfLoggedIn(() -> {
            exitHelper.hide();
            rechargeForReader();
        });
    }

    @Override
    public void onContinueClick() {
        Logger2.debug("Reader", "onClickContinue");
        purchaseManager.hidePurchase();
    }

    @Override
    public void onJumpClick() {
        Logger2.debug("Reader", "onClickJump from chapter");
        if (ReaderJumpHelper.openAppOrMarket(activity)) {
            return;
        }
        BookModel2 book = getBook();
        if (book != null) {
            ReadPosition position = book.getCurrentPosition();
            Uri uri = ReaderJumpHelper.buildJumpUri(
                    book.getBookId(),
                    position.chapterId,
                    position.paragraphIndex,
                    position.elementIndex,
                    position.charIndex,
                    15
            );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onJumpToAppClick() {
        Logger2.debug("Reader", "onJumpAppTextClick from bill");
        if (ReaderJumpHelper.openAppOrMarket(activity)) {
            return;
        }
        BookModel2 book = getBook();
        if (book != null) {
            purchaseManager.reset();
            ReadPosition position = book.getCurrentPosition();
            Uri uri = ReaderJumpHelper.buildBillJumpUri(
                    book.getBookId(),
                    position.chapterId,
                    position.paragraphIndex,
                    position.elementIndex,
                    position.charIndex,
                    14
            );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onUnknownUserBuy() {
        // A null action means this only prompts for login when the user is logged out.
        runIfLoggedIn(null);
    }

    @Override
    public void onUnknownBalanceBuy() {
        // Fetches fresh credits after login and updates the panel's progress; a null fetch shows a
        // balance of 0.
        runIfLoggedIn(() -> {
            CreditsBean bean = PurchaseManager.getInstance().fetchCreditsFromService(getUserId());
            int balance = 0;
            if (bean != null) {
                balance = bean.totalAmount;
            }
            purchaseManager.refreshProgress(balance);
        });
    }

    public void setBalance(int balance) {
        purchaseManager.refreshProgress(balance);
    }

    /**
     * Counts buyable chapters from the current one to the end. It returns 0 for non-chargeable
     * books or when there is no current chapter. The current chapter must be a BaseBookInfo,
     * because it is cast without a check.
     */
    public int getUnpaidChapterCount() {
        if (!(getBook() instanceof ChargeableBook)) {
            return 0;
        }
        ChargeableBook book = (ChargeableBook) getBook();
        BaseBookInfo chapter = (BaseBookInfo) getPageView().getCurrentChapter();
        if (chapter == null) {
            return 0;
        }

        return countUnpaidChapters(book, chapter);
    }

    /**
     * Counts from the chapter's own index to the end, including the chapter itself, asking the
     * helper which chapters can be bought. The chapter must be in the list and every entry must be
     * a BaseBookInfo. Example: 10 chapters, starting at index 7, with 7 and 9 buyable gives 2.
     */
    public int countUnpaidChapters(ChargeableBook book, BaseBookInfo chapter) {
        List<Chapter> list = book.getChapters();
        int index = list.indexOf(chapter);
        int count = 0;
        for (int i = index; i < list.size(); i++) {
            BaseBookInfo item = (BaseBookInfo) list.get(i);
            if (purchaseManager.isChapterBuyable(item)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onDiscountSelected(PurchaseInfoBuilder builder) {
        confirmDialog = new PurchaseViewConfirmDialog(getHostActivity(), builder, this);
        confirmDialog.show();

        StatsUtils.onEvent("expose_reader_recommend_discount_dialog", "reader", null);
    }

    @Override
    public PurchaseInfoBuilder getRecommendDiscount() {
        List<BatchDiscount> list = PurchaseManager.getInstance().loadBatchDiscounts();
        PurchaseInfoBuilder builder = null;
        if (list != null && list.size() > 0) {
            BookModel2 book = getBook();
            if (!(book instanceof ChargeableBook)) {
                return null;
            }
            Chapter chapter = getPageView().getCurrentChapter();
            if (!(chapter instanceof BaseBookInfo)) {
                return null;
            }
            BatchDiscount discount = list.get(0);
            long[] ids = new long[discount.chapterSize];
            List<Chapter> chapters = book.getChapters();
            int startIndex = chapters.indexOf(chapter);
            int count = 0;
            int totalPrice = 0;
            Chapter lastChapter = null;
            for (int i = startIndex; i < chapters.size() && count < discount.chapterSize; i++) {
                BaseBookInfo chapter1 = (BaseBookInfo) chapters.get(i);
                if (purchaseManager.isChapterBuyable(chapter1)) {
                    ids[count] = chapter1.getId();
                    count++;
                    totalPrice += chapter1.getPrice();
                    lastChapter = chapter1;
                }
            }

            if (discount.chapterSize == count) {
                builder = new PurchaseInfoBuilder();
                // The views read the builder as: title/subtitle the first and last chapter names,
                // startChapter the chapter count, endChapter the discount rate, chapterCount the
                // original price and price the discounted one.
                builder.setStartChapter(discount.chapterSize)
                        .setEndChapter(discount.discountRate)
                        .setChapterCount(totalPrice)
                        .setPrice(NumberFormatUtil.percentOf(totalPrice, discount.discountRate))
                        .setChapterIds(ids)
                        .setTitle(chapter.getTitle())
                        .setSubtitle(lastChapter.getTitle());
            }
        }
        return builder;
    }

    @Override
    public void onDiscountExposed(PurchaseInfoBuilder builder) {
        BookModel2 book = getBook();
        if (!(book instanceof ChargeableBook)) {
            return;
        }
        Chapter chapter = getPageView().getCurrentChapter();
        if (!(chapter instanceof BaseBookInfo)) {
            return;
        }
        ChargeableBook chargeableBook = (ChargeableBook) book;
        BaseBookInfo bookChapter = (BaseBookInfo) chapter;
        addDisposable(Observable.just(Integer.valueOf(1))
                .doOnNext((ignored) -> {
                    buyChapterWithDiscount(getUserId(), chargeableBook, bookChapter, builder);
                })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer(() -> new LoadingDialog(activity, activity.getString(R.string.purchasing)), 100L))
                .doOnNext((ignored) -> {
                    onGotoPositionSuccess();
                })
                .doOnError((Consumer<Throwable>) e -> Logger2.error("Reader", "buy recommend discount error!", e))
                .subscribeOn(Schedulers.io())
                .subscribe());

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        purchaseManager.onPaymentRefresh();
        menuView.applyTheme();

        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        if (!theme.isCustomBackground()) {
            ReaderDrawHelper.getInstance().resetBackground();
            redrawPages();
        }

        if (theme instanceof NightTheme) {
            stateLayout2.switchToDarkMode();
        } else {
            stateLayout2.switchToLightMode();
        }
    }

    @Override
    public void onAutoCloseChanged() {
        acquireWakeLock();
    }

    @Override
    public String getSelectedText(TextRegion textRegion) {
        BookModel2 book = getBook();
        if (book == null) {
            Logger2.error("Reader", "getText: book == null");
            return null;
        }
        ReadPosition startPosition = textRegion.getStart();
        ReadPosition endPosition = textRegion.getEnd();
        if (startPosition.chapterId != endPosition.chapterId) {
            Logger2.warn("Reader", "暂不支持跨章获取文本");
            return null;
        }

        Chapter startChapter = book.getChapter(startPosition.chapterId);
        Chapter endChapter = book.getChapter(endPosition.chapterId);
        if (startChapter == null
                || endChapter == null) {
            Logger2.error("Reader", "getText: startChapter = " + startChapter + ", endChapter = " + endChapter);
            return null;
        }
        if (startChapter instanceof CoverBook) {
            CoverBook coverBook = (CoverBook) startChapter;
            return coverBook.getKey();
        } else if (startChapter instanceof LocalTextCursorState) {
            LocalTextCursorState cursor = (LocalTextCursorState) startChapter;
            return localTextHelper.extractText(cursor, textRegion);
        } else if (startChapter instanceof BaseBookInfo) {
            BaseBookInfo bookChapter = (BaseBookInfo) startChapter;
            return onlineTextHelper.extractText(bookChapter, textRegion);
        }
        return null;
    }

    @Override
    public void showMessage(String message) {
        addToShelf(message);
    }

    @Override
    public boolean shouldShowScoreNotify() {
        return readerMonitor.shouldShowNotify();
    }

    @Override
    public void setNotifiedScore(long score) {
        readerMonitor.saveNotifyTime(score);
    }

    @Override
    public long getTotalScore() {
        return readerMonitor.getNextAwardMinutes();
    }

    @Override
    public long getStartScore() {
        return readerMonitor.getShownAwardMinutes();
    }

    @Override
    public boolean isScoreEntranceEnabled() {
        return getBook() instanceof LocalBook && readerMonitor.hasAward();
    }

    @Override
    public void openScoreEntrance() {
        readerMonitor.jumpToNotify(activity);
    }

    @Override
    public void onStopReading() {
        exitHelper.dismiss();
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        exitHelper.setDismissible(screenOn);
    }

    @Override
    public void onRefreshBook() {
        exitHelper.setNightMode(buyable);
    }

    @Override
    public void onSyncResult(boolean success, List<BookShelfRecord> list) {
        BookModel2 book = getBook();
        if (book == null) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        } else {
            long bookId = book.getBookId();
            String path = book.getPath();
            if (path == null) {
                path = "";
            }
            for (BookShelfRecord item : list) {
                if (item.bookId == bookId
                        && TextUtils.equals(item.path, path)) {
                    book.setInBookShelf(success);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        purchaseManager.hidePurchase();
        super.showLoading();
    }

    @Override
    public void setupBook(@NonNull BookModel2 book) {

    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Assumes the host activity is a FragmentActivity, which holds for the ReaderActivity
        // passed to the constructor.
        return ((FragmentActivity) getHostActivity()).getSupportFragmentManager();
    }

    @Override
    public Context getHostContext() {
        return getHostActivity();
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public boolean canShowRecommend() {
        return resumed;
    }

    /**
     * While the discount confirm dialog is open, it refreshes the dialog's balance from cached
     * credits, or 0 when none are cached, so a recharge made from the dialog shows up at once.
     */
    public void onRecommendDiscountCharged() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            CreditsBean bean = PurchaseManager.getInstance().getCachedCredits(getUserId());
            int balance = 0;
            if (bean != null) {
                balance = bean.totalAmount;
            }
            Logger2.info("Reader", "onRecommendDiscountCharged: balance: " + balance);
            confirmDialog.updateBalance(balance);
        }
    }

    @Override
    public void showRecommendDialog(RecommendDialogBean bean) {
        reloadBook();
    }


}
