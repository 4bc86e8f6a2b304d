/*
 * Runs a paged book reader on top of a ReaderView: it opens a book on a worker thread, keeps page
 * slots positioned around the reading position, rotates them on page turns, saves progress and
 * reports reading time. An open runs onChapterReady, then openInternal on the executor-backed
 * scheduler (loadBookData once per book, then showPosition), then onGotoPositionSuccess or an
 * error handler on the main thread; jumpTo repeats only the showPosition step. The fields book,
 * uid, the four page slots, mOpening and the disposables are shared by all these paths.
 * resetBookState clears them before another book or user is loaded. Chapter loading, metadata,
 * error handling and UI reactions go through abstract hooks that subclasses implement, and
 * onResumeReading tears everything down.
 */
package com.lanrera.zxbook.reader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;


import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.PowerManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ThreadUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.smarttouch.SmartTouchConnection;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ad.ReaderAdHelper;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.TimerMode;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.reader.dang.DangPluginException;
import com.lanrera.zxbook.reader.dang.DangPluginHelper;
import com.lanrera.zxbook.reader.render.EmptyReadPage;
import com.lanrera.zxbook.reader.render.IdleTimerHandler;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.selection.SelectionHelper;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.BookBase;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.note.NoteListDialogActivity;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;
import com.lanrera.zxbook.reader.animation.ReaderView;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.BatteryBroadcastReceiver;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself with ReadingConfig as a page refresh listener and with UserManager as a user
 * change listener in the constructor, and with BookmarkManager each time loadBookData runs;
 * onResumeReading removes all three along with the note listener.
 */
public abstract class AbstractReader
        implements ReaderPresenter, ReadingConfig.AutoReadListener,
        ReadingConfig.PageRefreshListener, ReadingConfig.ConfigListener,
        BookmarkManager.BookmarkChangeListener, SpeechPlayer.TurnPageListener,
        UserChangeListener, LoadingTransformer.LoadingCallback {

    /**
     * Serves as the log tag, the wake lock tag and the name given to the worker thread factory.
     */
    protected final String logTag = "Reader";
    /**
     * -1 means no user has been seen yet; openInternal compares it with the current user id to
     * detect a user change, and resetBookState puts it back to -1 so the next open re-detects the
     * user.
     */
    private long uid = -1L;
    /**
     * Stays null until loadBookData succeeds inside openInternal and is nulled again by
     * resetBookState; most public methods return early or return false while it is null.
     */
    private BookModel2 book;
    /**
     * The slots start as EmptyReadPage placeholders and are replaced by book.getLayoutInfo()
     * objects in loadBookData. previousPage, currentPage and nextPage are rotated on page turns;
     * prefetchPage is used only by drawPage(Bitmap, PagePosition), so a neighbour can be rendered
     * there without moving nextPage or previousPage.
     */
    private PageViewCallbacks previousPage = new EmptyReadPage();
    private PageViewCallbacks currentPage = new EmptyReadPage();
    private PageViewCallbacks nextPage = new EmptyReadPage();
    private PageViewCallbacks prefetchPage = new EmptyReadPage();

    /**
     * Every subscription goes here. resetBookState calls clear, which cancels pending work but
     * keeps the container usable. onResumeReading calls dispose, after which anything added is
     * disposed at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    protected ReaderActivity activity;
    private ReaderView readerView;
    private StateLayout stateLayout;
    private SmartTouchConnection screenHelper;
    private PowerManager.WakeLock wakeLock;
    private IdleTimerHandler pageTurner;

    /**
     * A cached pool creates threads on demand and reuses idle ones. The scheduler wrapping it runs
     * opens, jumps, relayouts and bookmark reloads, while prefetchChapter uses the computation
     * scheduler instead.
     */
    private ExecutorService executor;
    private Scheduler scheduler;
    /**
     * Each of these three holds only the latest subscription of its kind, so a new open, relayout
     * or speech start disposes the previous one before replacing it.
     */
    private Disposable configDisposable;
    private Disposable readerDisposable;
    private SelectionHelper selectionController;
    private Disposable ttsDisposable;
    private ReaderAdHelper pageController;
    /**
     * Both award managers get their start time from saveReadingTime or showMenu and are set back
     * to 0 by flushStats.
     */
    protected final ReadAwardManager readerMonitor;
    protected final FreeReadAwardManager readingTimer;
    private BookNoteManager.BookNoteListener noteListener;
    /**
     * Makes initBookState run once per user: openInternal clears it when the user id changes and
     * sets it after the call.
     */
    private boolean sessionStarted;

    public AbstractReader(ReaderActivity activity, ReaderView readerView, StateLayout stateLayout) {
        this.activity = activity;
        this.readerView = readerView;
        this.readerView.setReader(this);
        this.stateLayout = stateLayout;
        this.stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectionMenu();
            }
        });
        screenHelper = new SmartTouchConnection(activity);
        screenHelper.setHideSmartTouch(true);
        ReaderDrawHelper.getInstance().initialize();
        // The screen-bright wake lock is only created here; it is held from acquireWakeLock with a
        // timeout and released by releaseWakeLock or when leaving full screen.
        wakeLock = ((PowerManager) activity.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
        pageTurner = new IdleTimerHandler(this.readerView);
        ReadingConfig.getInstance().addPageRefreshListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        executor = Executors.newCachedThreadPool(ThreadUtil.newThreadFactory(logTag, false));
        scheduler = Schedulers.from(executor);
        // The selection helper and the ad helper both take this reader and the activity; the
        // selection methods near the end of the class forward to the first, and most ad checks go
        // through the second.
        selectionController = new SelectionHelper(this, this.activity);
        pageController = new ReaderAdHelper(activity, this);

        readerMonitor = new ReadAwardManager(this);
        readingTimer = new FreeReadAwardManager(this);
        noteListener = createNoteListener();
        // The matching removeListener call is the last step of onResumeReading.
        BookNoteManager.getInstance().addListener(noteListener);

    }

    /**
     * The listener keeps the open book's in-memory note list and the chapters' position lists in
     * step with BookNoteManager. Each callback returns early when no book is open, so notes
     * changed before an open are picked up only through loadBookData.
     */
    private BookNoteManager.BookNoteListener createNoteListener() {
        return new BookNoteManager.BookNoteListener() {
            @Override
            public void onInserted(BookNoteModel... notes) {
                BookModel2 book = getBookInfo();
                if (book == null) {
                    return;
                }
                // Every inserted note joins the list, but only notes for which isNote is true also
                // add an align position below.
                book.getNotes().addAll(Arrays.asList(notes));
                for (BookNoteModel note : notes) {
                    if (note.isNote()) {
                        // The position goes to the current chapter unless that chapter reports
                        // that it contains the note's chapter id, in which case the chapter found
                        // by that id is used instead.
                        Chapter alignChapter = book.getCurrentChapter();
                        if (alignChapter.containsChapter(note.alignChapterId)) {
                            alignChapter = book.getChapterById(note.alignChapterId);
                        }
                        // The position copies the note's four align fields: chapter id, paragraph,
                        // element and char index.
                        ReadPosition alignPosition = new ReadPosition();
                        alignPosition.chapterId = note.alignChapterId;
                        alignPosition.paragraphIndex = note.alignParagraphIndex;
                        alignPosition.elementIndex = note.alignElementIndex;
                        alignPosition.charIndex = note.alignCharIndex;
                        alignChapter.getPositions().add(alignPosition);
                    }
                }
                // Redraws so the newly added marks show on the visible pages.
                redrawPages();
            }

            @Override
            public void onUpdated(BookNoteModel... notes) {
                BookModel2 book = getBookInfo();
                if (book == null) {
                    return;
                }
                // Only notes whose mark flag is false are removed; notes with the flag set leave
                // the list unchanged. No redraw follows here.
                for (BookNoteModel note : notes) {
                    if (!note.mark) {
                        List<BookNoteModel> items = book.getNotes();
                        // Walks backwards so removing index i never shifts an index still to be
                        // checked; every entry with a matching id is removed.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (items.get(i).id == note.id) {
                                items.remove(i);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDeleted(BookNoteModel... notes) {
                BookModel2 book = getBookInfo();
                if (book == null) {
                    return;
                }
                // Mirrors onInserted. A fresh position is built and List.remove(Object) removes
                // the first entry that equals it under ReadPosition.equals.
                for (BookNoteModel note : notes) {
                    if (note.isNote()) {
                        Chapter alignChapter = book.getCurrentChapter();
                        if (alignChapter.containsChapter(note.alignChapterId)) {
                            alignChapter = book.getChapterById(note.alignChapterId);
                        }
                        ReadPosition alignPosition = new ReadPosition();
                        alignPosition.chapterId = note.alignChapterId;
                        alignPosition.paragraphIndex = note.alignParagraphIndex;
                        alignPosition.elementIndex = note.alignElementIndex;
                        alignPosition.charIndex = note.alignCharIndex;
                        alignChapter.getPositions().remove(alignPosition);
                    }
                }
                List<BookNoteModel> models = book.getNotes();
                // Unlike onUpdated, the inner loop stops at the first match from the end, so only
                // the last entry with each id is removed.
                for (BookNoteModel note : notes) {
                    for (int j = models.size() - 1; j >= 0; j--) {
                        if (models.get(j).id == note.id) {
                            models.remove(j);
                            break;
                        }
                    }
                }
                redrawPages();
            }
        };
    }

    /**
     * 打开书籍
     *
     * @param book     书籍数据
     * @param position 位置
     */
    @Override
    @MainThread
    public final void onChapterReady(@NonNull final BookModel2 book, @Nullable final ReadPosition position) {
        Logger2.debug(logTag, "open() called with: book = [" + book + "], position = [" + position + "]");
        // When speech is on and a book is already open, reopening the same book returns
        // immediately so playback goes on; a different book turns speech off before loading.
        if (ReadingConfig.getInstance().isSpeaking() && this.book != null) {
            if (this.book.equals(book)) {
                return;
            } else {
                ReadingConfig.getInstance().setSpeaking(false);
            }

        }
        // Cancels a pending open or jump so its late callbacks cannot overwrite the state this
        // open sets up.
        if (readerDisposable != null) {
            readerDisposable.dispose();
        }
        stateLayout.showLoading();
        // Bookmark syncing stays off while loading; onGotoPositionSuccess turns it back on, and
        // both error handlers leave it off.
        BookmarkManager.getInstance().setSyncing(false);
        // While true, canSwitchPage refuses NEXT and PREVIOUS. The success handler and both error
        // handlers clear it. When handleOpenError returns true none of them runs, so it stays set
        // until a later open or jump completes.
        mOpening = true;
        // Switching books closes the old one and nulls the field, so openInternal loads the new
        // book instead of only repositioning; redrawPages then shows the empty placeholder slots.
        if (this.book != null && !this.book.equals(book)) {
            resetBookState();
            redrawPages();
        }
        // openInternal runs on the reader's scheduler and the results arrive on the main thread.
        // For the book already held, openInternal skips loading and only moves to the position.
        readerDisposable = Observable.just(book)
                .doOnNext(new Consumer<BookModel2>() {
                    @Override
                    public void accept(BookModel2 book) throws Exception {
                        openInternal(book, position);
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookModel2>() {
                    @Override
                    public void accept(BookModel2 book) throws Exception {
                        onGotoPositionSuccess();
                        long now = ServerTimeUtil.getServerTime();
                        // setOpenTime receives a server timestamp here. showMenu sets one only
                        // when getOpenTime() is 0. onBuyChaptersAction reports now minus
                        // getOpenTime() and then calls setOpenTime(0).
                        book.setOpenTime(now);
                        // Reading time and both award managers start from the same server
                        // timestamp stored as the open time.
                        saveReadingTime(now);
                        pageController.hideAdContainer();
                        MemoryUtil.logMemory("reader open success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(logTag, "open error", throwable);
                        StatsUtils.reportReaderOpenError(String.valueOf(book), throwable);
                        // DangPluginException is tested only inside the ReaderException branch.
                        // Other ReaderExceptions go first to the subclass's handleOpenError and
                        // fall back to onPrepareBookError when it returns false; any other
                        // throwable goes to onGotoPositionError.
                        if (throwable instanceof ReaderException) {
                            if (throwable instanceof DangPluginException) {
                                showPluginMissing(book);
                            } else {
                                ReaderException readerException = ((ReaderException) throwable);
                                if (!handleOpenError(book, position, readerException)) {
                                    onPrepareBookError(book, position, readerException);
                                }
                            }
                        } else {
                            onGotoPositionError(throwable);
                        }
                        // Read timing stops on every failure, whichever handler ran.
                        ReaderStatsManager.getInstance().stopReadTiming();
                        pageController.hideAdContainer();
                        MemoryUtil.logMemory("reader open error");
                    }
                });
        addDisposable(readerDisposable);
    }

    /**
     * Shows the plugin download dialog and an error view. Retry toasts while a download is still
     * running; otherwise it reopens the book with a null position, which openInternal replaces
     * with the book's current position.
     */
    private void showPluginMissing(BookModel2 book) {
        DangPluginHelper.getInstance().showDownloadDialog(activity);
        final String message = AppHelper.getString(R.string.plugin_lack_msg);
        stateLayout.showError(message);
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                if (DangPluginHelper.getInstance().isDownloading()) {
                    ToastUtil.showShortToast(R.string.downloading_plugin);
                } else {
                    onChapterReady(book, null);
                }
            }
        });
    }

    /**
     * Starts stats timing, then gives both award managers the same start and resumes them;
     * performResume calls it as well, so the start is taken again after each pause.
     */
    private void saveReadingTime(long startTime) {
        ReaderStatsManager.getInstance().startReadTiming();
        readerMonitor.setStartTime(startTime);
        readerMonitor.onResume();
        readingTimer.setStartTime(startTime);
        readingTimer.onResume();
    }

    /**
     * Runs on the scheduler thread and throws to the error consumer of onChapterReady. User
     * detection comes first so initBookState and loadBookData see the current uid.
     */
    @WorkerThread
    private void openInternal(BookModel2 book, ReadPosition readPosition) throws ReaderException, CodedReaderException {
        Logger2.debug(logTag, "openInternal: book = " + book + ", position = " + readPosition);
        long progress = UserManager.getInstance().getCurrentUserId();
        // The local named progress holds the current user id. On a change, that id is passed to
        // readerMonitor.setBookId and the session flag is cleared so initBookState runs again.
        if (uid != progress) {
            uid = progress;
            readerMonitor.setBookId(uid);
            sessionStarted = false;
        }
        if (!sessionStarted) {
            initBookState(uid, book);
            sessionStarted = true;
        }

        // Book data loads only when no book is held. Non-ReaderException failures are wrapped so
        // the error consumer routes them as ReaderException. this.book is set only after a
        // successful load, so a failed load leaves it null and the next open retries.
        if (this.book == null) {
            try {
                loadBookData(book);
            } catch (ReaderException e) {
                throw e;
            } catch (Exception e) {
                throw new ReaderException(e);
            }
            this.book = book;
        }
        // Falls back to the book's current position when none is given or when the given chapter
        // id is not in this book, e.g. a position kept from another book.
        showPosition(readPosition == null || this.book.getChapterById(readPosition.chapterId) == null ? this.book.getCurrentPosition() : readPosition);
    }

    /**
     * Loads metadata through the subclass first, then restores progress, bookmarks, notes and
     * highlights; each list is cleared before filling so a reload never doubles entries. The page
     * slots are created next, and onBookLoaded runs last.
     */
    @WorkerThread
    private void loadBookData(final BookModel2 book) throws ReaderException {
        loadBookMetadata(uid, book);
        ReadingRecord readingRecord = ReadingRecordManager.getInstance().getRecord(uid, book);
        // A stored record is kept only while its chapter still exists in the book; with no record,
        // or with a record for a chapter missing from the book, a fresh record is built from the
        // book.
        book.setReadingRecord(readingRecord == null ? ReadingRecord.fromBook(uid, book) : book.getChapterById(readingRecord.chapterId) == null ? ReadingRecord.fromBook(uid, book) : readingRecord);
        BookmarkManager.getInstance().addListener(this);
        List<BookmarkRecord> bookmarks = BookmarkManager.getInstance().findBookmarks(uid, book.getBookId(), book.getPath());
        book.getBookmarks().clear();
        book.getBookmarks().addAll(bookmarks);
        List<BookNoteModel> bookSignRecords = BookNoteManager.getInstance().getBookSignRecords(uid, book);
        book.getNotes().clear();
        book.getNotes().addAll(bookSignRecords);
        book.getHighlights().clear();
        book.getHighlights().addAll(BookNoteManager.getInstance().findByBook(uid, book.getBookId(), book.getPath()));

        book.setInBookShelf(BookShelfManager.getInstance().isInShelf(uid, book));
        try {
            // Each call yields one slot object; a book type that throws
            // UnsupportedOperationException here fails the open as a ReaderException.
            currentPage = book.getLayoutInfo();
            nextPage = book.getLayoutInfo();
            previousPage = book.getLayoutInfo();
            prefetchPage = book.getLayoutInfo();
        } catch (UnsupportedOperationException e) {
            throw new ReaderException(e);
        }

        onBookLoaded(book);
    }

    @MainThread
    public abstract void setupBook(@NonNull final BookModel2 book);

    @WorkerThread
    protected abstract void onBookLoaded(@NonNull final BookModel2 book);

    /**
     * The requested position is saved in the reading record before the chapter loads. Other
     * chapters are prepared, the target is loaded forward on this thread, and its chapter time
     * starts now.
     */
    @WorkerThread
    private void showPosition(@NonNull final ReadPosition readPosition) throws CodedReaderException {
        if (book == null) {
            return;
        }
        updateReadingRecord(readPosition);
        Chapter chapter = book.getChapterById(readPosition.chapterId);
        List<Chapter> chapters = book.getChapters();
        // Every chapter except those for which containsChapter reports the target's id gets
        // prepare().
        for (int i = 0; i < chapters.size(); i++) {
            Chapter c = chapters.get(i);
            if (!c.containsChapter(chapter.getChapterId())) {
                c.prepare();
            }
        }
        // Loading failures throw CodedReaderException, which reaches onGotoPositionError through
        // the caller's error consumer.
        loadChapter(uid, chapter, true);
        chapter.setStartOffset(ServerTimeUtil.getServerTime());
        // Unless the position marks the chapter's last page, the record is replaced with the
        // position getPosition returns for the page holding it, so reading resumes at that page's
        // start.
        if (!readPosition.isChapterLastPage()) {
            int pageIndex = chapter.getPageIndex(readPosition);
            updateReadingRecord(chapter.getPosition(pageIndex));
        }
    }

    /**
     * Runs on the main thread after a successful open or jump. The current slot takes the book's
     * position and both neighbour slots are filled. As in prepareNextPage and preparePreviousPage,
     * getNextChapter supplies the next neighbour and getPreviousChapter the previous one, and both are
     * prefetched. mOpening is cleared before speech restarts.
     */
    @MainThread
    private void onGotoPositionSuccess() {
        Logger2.debug(logTag, "gotoPositionSuccess() called");
        ReadPosition readPosition = book.getCurrentPosition();
        currentPage.setPosition(readPosition);
        // The current slot's setTheme value restarts at 0; prepareNextPage and preparePreviousPage
        // give neighbours the current slot's getLineCount() plus or minus one.
        currentPage.setTheme(0);
        pageController.onReaderResume();
        pageController.refreshBottomAd();
        prepareNextPage(currentPage, nextPage, false);
        preparePreviousPage(currentPage, previousPage, false);
        redrawPages();
        stateLayout.showContent();
        // Syncing comes back only once the content is visible.
        BookmarkManager.getInstance().setSyncing(true);
        Chapter chapter = book.getChapterById(readPosition.chapterId);
        Chapter nextChapter = book.getNextChapter(chapter);
        Chapter previousChapter = book.getPreviousChapter(chapter);
        // Both neighbour chapters load in the background on the computation scheduler, the
        // previous one backward and the next one forward.
        prefetchChapter(uid, previousChapter, false);
        prefetchChapter(uid, nextChapter, true);
        mOpening = false;
        if (ReadingConfig.getInstance().isSpeaking()) {
            onBuyClick();
        }
        refreshView();
    }

    /**
     * Recycles the three visible slots' bitmaps and shows an error view. Error code 2 puts the
     * exception message in the view; code 1 shows it as a toast and leaves the view without a
     * message; other errors get no message. Retry reopens the same book at its current position,
     * and speech is turned off.
     */
    @MainThread
    private void onGotoPositionError(Throwable throwable) {
        Logger2.error(logTag, "gotoPositionError() called", throwable);
        currentPage.recycleBitmaps();
        previousPage.recycleBitmaps();
        nextPage.recycleBitmaps();
        redrawPages();

        String message = null;
        if (throwable instanceof CodedReaderException) {
            final int errorCode = ((CodedReaderException) throwable).getErrorCode();
            if (errorCode == 2) {
                message = throwable.getMessage();
            } else if (errorCode == 1) {
                ToastUtil.showShortToast(throwable.getMessage());
            }
        }
        stateLayout.showError(message);
        BookmarkManager.getInstance().setSyncing(false);
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                onChapterReady(book, null);
            }
        });
        mOpening = false;
        if (ReadingConfig.getInstance().isSpeaking()) {
            ReadingConfig.getInstance().setSpeaking(false);
        }
        refreshView();
    }

    protected abstract void refreshView();

    /**
     * Unlike onGotoPositionError it shows no error view and leaves speech alone. Retry lets the
     * subclass release the book, then reopens it at the same requested position.
     */
    @MainThread
    private void onPrepareBookError(final BookModel2 book, final ReadPosition bookPosition, ReaderException e) {
        Logger2.error(logTag, "prepareBookError() called with: book = [" + book + "], position = [" + bookPosition + "]", e);
        currentPage.recycleBitmaps();
        previousPage.recycleBitmaps();
        nextPage.recycleBitmaps();
        redrawPages();
        stateLayout.dismissLoadingOnError();
        BookmarkManager.getInstance().setSyncing(false);
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                releaseBook(book);
                onChapterReady(book, bookPosition);
            }
        });
        mOpening = false;
    }

    protected abstract void releaseBook(BookModel2 book);

    @Override
    @MainThread
    public final void reloadBook() {
        // The book is copied to a local first because resetBookState nulls the field; the reopen
        // then reloads all book data and restores the position from the reading record.
        if (book == null) {
            Logger2.error(logTag, "reOpenCurrentBook: mBook == null");
            return;
        }
        BookModel2 book = this.book;
        resetBookState();
        releaseBook(book);
        onChapterReady(book, null);
    }

    /**
     * Moves within the book already loaded: only showPosition runs on the scheduler. Loading UI
     * comes from LoadingTransformer with this reader as its callback rather than from stateLayout,
     * and every failure goes to onGotoPositionError with no ReaderException branch.
     */
    @Override
    @MainThread
    public final void jumpTo(@NonNull final ReadPosition readPosition) {
        Logger2.debug(logTag, "gotoPosition: readPosition = " + readPosition);
        if (readerDisposable != null) {
            readerDisposable.dispose();
        }
        // The visible bitmaps are recycled before the new position is loaded, and redrawPages
        // shows the cleared pages meanwhile.
        currentPage.recycleBitmaps();
        previousPage.recycleBitmaps();
        nextPage.recycleBitmaps();
        redrawPages();
        mOpening = true;
        readerDisposable = Observable.just(readPosition)
                .doOnNext(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition readPosition) throws Exception {
                        showPosition(readPosition);
                    }
                })
                .subscribeOn(scheduler)
                .compose(new LoadingTransformer(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition bookPosition) throws Exception {
                        onGotoPositionSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatsUtils.reportReaderGotoPositionError(String.valueOf(book), String.valueOf(readPosition), throwable);
                        onGotoPositionError(throwable);
                    }
                });
        addDisposable(readerDisposable);
    }

    /**
     * Uses the book's no-argument getNextChapter; at the last chapter it logs and does nothing.
     */
    public final void gotoNextChapter() {
        if (book == null) {
            Logger2.error(logTag, "gotoNextChapter: mBook == null");
            return;
        }
        Chapter nextChapter = book.getNextChapter();
        if (nextChapter == null) {
            Logger2.error(logTag, "gotoNextChapter: nextChapter == null");
            return;
        }
        jumpTo(nextChapter.getStartPosition());
    }

    /**
     * Mirror of gotoNextChapter; at the first chapter it logs and does nothing.
     */
    public final void gotoPreviousChapter() {
        if (book == null) {
            Logger2.error(logTag, "gotoPreviousChapter: mBook == null");
            return;
        }
        Chapter previousChapter = book.getPreviousChapter();
        if (previousChapter == null) {
            Logger2.error(logTag, "gotoPreviousChapter: previousChapter == null");
            return;
        }
        jumpTo(previousChapter.getStartPosition());
    }

    /**
     * Fire-and-forget load on the computation scheduler; a null chapter is ignored and failures
     * are only logged. The subscription goes into disposables, so resetBookState cancels a
     * prefetch still running.
     */
    public final void prefetchChapter(final long uid, final Chapter chapter, final boolean forward) {
        if (chapter == null) {
            return;
        }
        addDisposable(Observable.just(Boolean.TRUE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        loadChapter(uid, chapter, forward);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger2.debug(logTag, "prefetch success: uid = " + uid + ", forward = " + forward + ", chapter = " + chapter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(logTag, "prefetch error: uid = " + uid + ", forward = " + forward + ", chapter = " + chapter, throwable);
                    }
                }));
    }

    /**
     * Content loads through loadChapterContent, but an isEmpty2 chapter first needs
     * tryLoadCachedChapter to succeed, otherwise the method returns with nothing loaded.
     * clearCache in finally runs on every exit, including exceptions.
     */
    @WorkerThread
    private void loadChapter(long uid, Chapter chapter, boolean forward) throws CodedReaderException {
        chapter.reset();
        try {
            if (chapter.isEmpty2() && !tryLoadCachedChapter(uid, book, chapter, forward)) {
                return;
            }
            loadChapterContent(uid, book, chapter, forward);
            chapter.setLoaded(true);

            // If the slot on the side this chapter serves has no content yet, a redraw is posted
            // to the UI thread so that page can now be drawn from the loaded chapter.
            if (forward && nextPage.isEmpty()) {
                ThreadUtil.runOnUiThread(() -> redrawPages());
            }
            if (!forward && previousPage.isEmpty()) {
                ThreadUtil.runOnUiThread(() -> redrawPages());
            }
        } finally {
            chapter.clearCache();
        }
    }

    /**
     * Positions the requested neighbour slot from the current page before drawing into it. The
     * local named currentPage shadows the field, which is read through this.currentPage.
     */
    @Override
    public final void setPageImage(Bitmap bitmap, PagePosition pageIndex) {
        Logger2.debug(logTag, "paint: pageIndex = " + pageIndex);
        PageViewCallbacks currentPage;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(this.currentPage, nextPage, false);
                currentPage = nextPage;
                break;
            case PREVIOUS:
                preparePreviousPage(this.currentPage, previousPage, false);
                currentPage = previousPage;
                break;
            default:
                currentPage = this.currentPage;
                break;
        }
        // Ad pages are drawn through the private drawPage with the award entrance and the ad;
        // other pages draw their text and then, when the ad helper allows it, the reward entrance.
        if (pageController.shouldShowAd(book, currentPage)) {
            drawPage(bitmap, currentPage);
        } else {
            currentPage.drawPage(bitmap);
            if (pageController.canShowRewardEntrance(book, currentPage)) {
                pageController.drawRewardEntrance(bitmap);

            }
        }
    }

    /**
     * Same slot selection as setPageImage, but the chosen slot's selection is cleared before it is
     * returned.
     */
    @Override
    public PageViewCallbacks getPageLayout(PagePosition pageIndex) {
        PageViewCallbacks currentPage;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(this.currentPage, nextPage, false);
                currentPage = nextPage;
                break;
            case PREVIOUS:
                preparePreviousPage(this.currentPage, previousPage, false);
                currentPage = previousPage;
                break;
            default:
                currentPage = this.currentPage;
                break;
        }
        currentPage.clearSelection();
        return currentPage;
    }

    /**
     * Neighbours are positioned into prefetchPage, so this preview leaves nextPage and
     * previousPage as they were. No reward entrance is drawn here, unlike in setPageImage.
     */
    @Override
    public final void drawPage(Bitmap bitmap, PagePosition pageIndex) {
        Logger2.debug(logTag, "preDraw: pageIndex = " + pageIndex);
        PageViewCallbacks currentPage;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(this.currentPage, prefetchPage, false);
                currentPage = prefetchPage;
                break;
            case PREVIOUS:
                preparePreviousPage(this.currentPage, prefetchPage, false);
                currentPage = prefetchPage;
                break;
            default:
                currentPage = this.currentPage;
                break;
        }
        if (pageController.shouldShowAd(book, currentPage)) {
            drawPage(bitmap, currentPage);
        } else {
            currentPage.drawPage(bitmap);
        }
    }

    /**
     * The award entrance is drawn only in the activity's normal mode; the ad is drawn in every
     * mode.
     */
    private void drawPage(Bitmap bitmap, PageViewCallbacks currentPage) {
        if (activity.isNormalMode()) {
            readerMonitor.drawEntrance(bitmap, currentPage);
        }
        pageController.drawAdOnBitmap(bitmap, currentPage);
    }

    /**
     * These three only hand views to the ad helper; detachView passes its container to
     * setBottomContainer.
     */
    public void attachView(ViewGroup adContainer) {
        pageController.setAdContainer(adContainer);
    }

    public void attachContainer(ReaderContainer readerContainer) {
        pageController.bindReaderContainer(readerContainer);
    }

    public void detachView(ViewGroup container) {
        pageController.setBottomContainer(container);
    }

    protected void onThemeChanged() {
        pageController.refreshBottomBackground();
    }

    /**
     * Works out what the next slot shows from the current page. With no current position the slot
     * gets a null position. On an ad page the next slot keeps the same position, so the text
     * behind the ad comes next. When the current page is empty or isLastPage is true, the
     * slot moves to the start of the following chapter. Otherwise it takes the next page of the
     * same chapter: a start on page 3 gives getPosition(4).
     */
    private void prepareNextPage(final PageViewCallbacks currentPage, PageViewCallbacks nextPage, boolean preFetch) {
        // The setTheme value is set first, so it changes even when the method returns early below.
        nextPage.setTheme(currentPage.getLineCount() + 1);
        final ReadPosition startPosition = currentPage.getPosition();
        if (startPosition == null) {
            Logger2.warn(logTag, "prepareNextPage: startPosition == null");
            nextPage.setPosition(null);
            return;
        }

        if (pageController.shouldShowAd(book, currentPage)) {
            nextPage.setPosition(startPosition);
            return;
        }

        Chapter chapter = book.getChapterById(startPosition.chapterId);
        if (chapter == null) {
            Logger2.warn(logTag, "prepareNextPage: chapter == null");
            nextPage.setPosition(null);
        } else if (currentPage.isEmpty() || chapter.isLastPage(startPosition)) {
            Chapter nextChapter = book.getNextChapter(chapter);
            if (nextChapter == null) {
                Logger2.warn(logTag, "prepareNextPage: nextChapter == null");
                nextPage.setPosition(null);
                return;
            }
            nextPage.setPosition(nextChapter.getStartPosition());
            // Only onPageTurned passes true: when the turn crosses into a new chapter, the chapter
            // two ahead is prefetched, since the next chapter was already prefetched when the book
            // opened.
            if (preFetch) {
                final Chapter nextNext = book.getNextChapter(nextChapter);
                prefetchChapter(uid, nextNext, true);
            }

        } else {
            int pageIndex = chapter.getPageIndex(startPosition);
            // An unknown page index returns without calling setPosition, so the slot keeps
            // whatever position it held before.
            if (pageIndex == -1) {
                Logger2.warn(logTag, "prepareNextPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
                return;
            }
            nextPage.setPosition(chapter.getPosition(pageIndex + 1));
        }
    }

    /**
     * Mirror of prepareNextPage. If the previous slot itself is an ad page, it is given the
     * current start position. When isFirstPage is true the slot takes the end of the preceding
     * chapter; otherwise it takes the page before, e.g. a start on page 5 gives getPosition(4).
     */
    private void preparePreviousPage(final PageViewCallbacks currentPage, PageViewCallbacks previousPage, boolean preFetch) {
        previousPage.setTheme(currentPage.getLineCount() - 1);
        final ReadPosition startPosition = currentPage.getPosition();
        if (startPosition == null) {
            Logger2.warn(logTag, "preparePreviousPage: startPosition == null");
            previousPage.setPosition(null);
            return;
        }
        // Tests the previous slot, not the current one, so an ad previous slot keeps the current
        // start position.
        if (this.pageController.shouldShowAd(book, previousPage)) {
            previousPage.setPosition(startPosition);
            return;
        }

        Chapter chapter = book.getChapterById(startPosition.chapterId);
        if (chapter == null) {
            Logger2.warn(logTag, "preparePreviousPage: chapter == null");
            previousPage.setPosition(null);
        } else if (currentPage.isEmpty() || chapter.isFirstPage(startPosition)) {
            Chapter previousChapter = book.getPreviousChapter(chapter);
            if (previousChapter == null) {
                Logger2.warn(logTag, "preparePreviousPage: previousChapter == null");
                previousPage.setPosition(null);
                return;
            }
            previousPage.setPosition(previousChapter.getEndPosition());
            // As in prepareNextPage, only a page turn prefetches the chapter two behind when the
            // slot moves into the preceding chapter.
            if (preFetch) {
                final Chapter previousPrevious = book.getPreviousChapter(previousChapter);
                prefetchChapter(uid, previousPrevious, false);
            }
        } else {
            int pageIndex = chapter.getPageIndex(startPosition);
            // As in prepareNextPage, an unknown index leaves the slot's earlier position in place.
            if (pageIndex == -1) {
                Logger2.warn(logTag, "preparePreviousPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
                return;
            }
            pageIndex--;
            Logger2.debug(logTag, "preparePreviousPage: pageIndex = " + pageIndex);
            previousPage.setPosition(chapter.getPosition(pageIndex));
        }
    }

    @Override
    @Nullable
    public final BookModel2 getBookInfo() {
        return book;
    }

    @Override
    public boolean isPageCached(PagePosition pageIndex) {
        switch (pageIndex) {
            case NEXT:
                return nextPage.isEmpty();
            case PREVIOUS:
                return previousPage.isEmpty();
            default:
                return currentPage.isEmpty();
        }
    }

    /**
     * Shows the empty-page toast and reopens at the current slot's position; for the book already
     * held this only runs showPosition again.
     */
    @Override
    public void onPageShown(PagePosition pageIndex) {
        ToastUtil.showShortToast(R.string.reader_empty_page_tips);
        if (book != null) {
            onChapterReady(book, currentPage.getPosition());
        }
    }

    /**
     * -1 before the first open and after resetBookState.
     */
    @Override
    public long getUserId() {
        return uid;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PageViewCallbacks getPageState() {
        return currentPage;
    }

    private boolean mOpening;

    protected boolean isOpening() {
        return mOpening;
    }

    protected boolean isAtBookStart() {
        return book != null && book.isAtBookStart(currentPage.getPosition());
    }

    protected boolean isAtBookEnd() {
        return book != null && book.isAtBookEnd(currentPage.getPosition());
    }

    /**
     * Page turns are refused while a book is opening and at the book's ends, as the book's
     * isAtBookEnd and isAtBookStart tell them. Positions other than NEXT and PREVIOUS
     * are always allowed.
     */
    @Override
    public final boolean canSwitchPage(PagePosition pageIndex) {
        if (book == null) {
            return false;
        }
        switch (pageIndex) {
            case NEXT:
                return !isAtBookEnd() && !isOpening();
            case PREVIOUS:
                return !isAtBookStart() && !isOpening();
            default:
                return true;
        }
    }

    /**
     * Any page-drawn notification ends speech if it is on.
     */
    @Override
    public void onPageDrawn(PagePosition pageIndex) {
        if (ReadingConfig.getInstance().isSpeaking()) {
            ReadingConfig.getInstance().setSpeaking(false);
        }

    }

    /**
     * Checks run in order: the ad helper's own tap handling, then the award monitor on ad pages,
     * then the bottom strip for books not on the shelf. Only the last check runs on ACTION_UP
     * alone.
     */
    @Override
    public boolean handleTouchAt(int action, float x, float y) {
        if (pageController.handleReaderTap(book, currentPage, action, x, y)) {
            return true;
        }
        if (pageController.shouldShowAd(book, currentPage)) {
            if (readerMonitor.onTouch(activity, action, x, y)) {
                return true;
            }
        }
        if (action == MotionEvent.ACTION_UP && book != null && !book.isInBookshelf()) {
            final int screenWidth = ReadingConfig.getInstance().getScreenWidthPixels();
            final int screenHeight = ReadingConfig.getInstance().getScreenHeightPixels();
            final int menuWidth = ResourceUtil.getDimensionPixelSize(R.dimen.distance_88);
            final int menuHeight = ResourceUtil.getDimensionPixelSize(R.dimen.distance_32);
            // 底部菜单
            final int start = (screenWidth / 2) - (menuWidth / 2);
            boolean menu = x > start && x < start + menuWidth && y > screenHeight - menuHeight;
            if (menu) {
                showMessage("reader_menu_bottom");
                // isInBookshelf is checked again because showMessage runs between the first check
                // and this one.
                if (book.isInBookshelf()) {
                    redrawPages();
                }
            }
            // The touch is consumed only when it hits the strip; other ACTION_UP touches fall
            // through as unhandled.
            return menu;
        }
        return false;
    }

    /**
     * The slot about to become current is positioned first with preFetch true, then the three
     * slots rotate and the freed one is repositioned. For NEXT with previous A, current B and next
     * C, the result is previous B, current C and next A, with A moved to the page after C.
     */
    @Override
    public final void onPageTurned(PagePosition pageIndex) {
        Logger2.debug(logTag, "onScrollingFinished: pageIndex = " + pageIndex);
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, nextPage, true);
                PageViewCallbacks temp1 = previousPage;
                previousPage = currentPage;
                currentPage = nextPage;
                nextPage = temp1;
                prepareNextPage(currentPage, nextPage, false);
                break;
            case PREVIOUS:
                preparePreviousPage(currentPage, previousPage, true);
                PageViewCallbacks temp2 = nextPage;
                nextPage = currentPage;
                currentPage = previousPage;
                previousPage = temp2;
                preparePreviousPage(currentPage, previousPage, false);
                // Only the backward turn recycles the bitmaps of the slot that was just
                // repositioned.
                previousPage.recycleBitmaps();
                break;
            default:
                break;
        }
        // The reading record follows the new current page; updateReadingRecord ignores a null
        // position.
        updateReadingRecord(currentPage.getPosition());
        boolean shouldShowAd = pageController.shouldShowAd(book, currentPage);
        if (currentPage.isEmpty()) {
            Logger2.warn(logTag, "onScrollingFinished: mCurrentPage is empty");
            if (book == null) {
                Logger2.debug(logTag, "onScrollingFinished: mBook == null");
                return;
            }
            // An empty current page triggers a full reopen at its position when the previous slot
            // is also empty or when the page is not an ad page.
            boolean condition = previousPage.isEmpty() || !shouldShowAd;
            if (condition) {
                Logger2.warn(logTag, "onScrollingFinished: insertPagePrevious is empty");
                onChapterReady(book, currentPage.getPosition());
            }
        } else {
            if (shouldShowAd) {
                pageController.showAdContainer(currentPage.getLineCount(), true);
            } else {
                pageController.hideAdContainer();
            }
            // Bookmark syncing is off on ad pages and on everywhere else.
            BookmarkManager.getInstance().setSyncing(!shouldShowAd);
        }

    }

    @Override
    public void onPageStart() {
        readerView.postInvalidate();
    }

    /**
     * A cancelled turn keeps the same current page, so only its ad container and syncing state are
     * refreshed, as in the non-empty branch of onPageTurned.
     */
    @Override
    public void onScrollingBack() {
        Logger2.debug(logTag, "onScrollingBack() called");
        boolean shouldShowAd = pageController.shouldShowAd(book, currentPage);
        if (shouldShowAd) {
            pageController.showAdContainer(currentPage.getLineCount(), true);
        } else {
            pageController.hideAdContainer();
        }
        BookmarkManager.getInstance().setSyncing(!shouldShowAd);
    }

    @Override
    public void logEvent(String scene, String tag) {
        // Only LocalBook instances count as local files. A volume-key turn also resets the ad
        // helper's state after the report.
        boolean localFile = book instanceof LocalBook;
        String adConfig = pageController.getAdConfig();
        String readerAnimation = ReadingConfig.getInstance().getAnimation().name();
        final UserInfo userInfo = UserManager.getInstance().getUserInfo(uid);
        StatsUtils.reportReaderTurnPage(scene, tag, localFile, activity.getReadMode(),
                userInfo.userLabel, adConfig, readerAnimation);
        if ("turn_page_by_volume_key".equals(tag)) {
            pageController.resetAdState();
        }
    }

    /**
     * Starts speech playback from the current page of the chapter returned by getCurrentChapter. A
     * null book turns speaking off and throws, which the error consumer only logs. A chapter that
     * is a BaseBookInfo with needsPurchase and isAvailable both true turns speech off with a
     * toast. A chapter without pages also turns speaking off.
     */
    private void onBuyClick() {
        if (ttsDisposable != null) {
            ttsDisposable.dispose();
        }
        // Disposes a pending start first so only one start is queued; the work itself runs on the
        // main thread.
        ttsDisposable = Observable.just(Boolean.TRUE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (book == null) {
                            ReadingConfig.getInstance().setSpeaking(false);
                            throw new Exception("mBook is null");
                        }
                        Chapter chapter = book.getCurrentChapter();
                        ReadPosition currentPos = book.getCurrentPosition();
                        // A missing chapter returns without touching the speaking flag, unlike the
                        // case of a chapter without pages below.
                        if (chapter == null) {
                            return;

                        }
                        int pageIndex = chapter.getPageIndex(currentPos);
                        if (chapter instanceof BaseBookInfo) {
                            BaseBookInfo bookInfo = (BaseBookInfo) chapter;
                            if (bookInfo.needsPurchase() && bookInfo.isAvailable()) {//未购买
                                ReadingConfig.getInstance().setSpeaking(false);
                                ToastUtil.showShortToast("需购买章节");
                                return;
                            }
                        }
                        Logger2.debug(logTag, "ttsPlay chapter id = " + chapter.getChapterId() + " name = " + chapter.getTitle());

                        if (!chapter.getPages().isEmpty()) {
                            SpeechPlayer.getInstance().startPlayback(book, chapter, pageIndex);
                        } else {
                            Logger2.error(logTag, "ttsPlay pageInfo empty");
                            ReadingConfig.getInstance().setSpeaking(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(logTag, "ttsPlay exception : " + throwable);
                    }
                });
        addDisposable(ttsDisposable);

    }

    protected abstract boolean handleOpenError(BookModel2 book, ReadPosition position, ReaderException e);

    protected abstract void onPerformPause();

    /**
     * Called from showPosition on a worker thread and from onPageTurned on the main thread, so the
     * UI work is posted with runOnUiThread. The record is overwritten and saved on every call;
     * chapterChanged is computed before the chapter id is overwritten.
     */
    private void updateReadingRecord(final ReadPosition readPosition) {
        Logger2.debug(logTag, "updateReadingRecord");
        if (book == null) {
            Logger2.error(logTag, "updateReadingRecord: book == null");
            return;
        }
        if (readPosition == null) {
            Logger2.error(logTag, "updateReadingRecord: position == null");
            return;
        }
        final Chapter nowChapter = book.getChapterById(readPosition.chapterId);
        if (nowChapter == null) {
            Logger2.error(logTag, "updateReadingRecord: chapter == null");
            return;
        }
        ReadingRecord record = book.getReadingRecord();
        final long oldChapterId = record.chapterId;
        // For example, with the record on chapter 12 and a new position in chapter 13,
        // chapterChanged is true and oldChapter is chapter 12, whose reading time is reported
        // below.
        final boolean chapterChanged = oldChapterId != nowChapter.getChapterId();
        record.chapterId = readPosition.chapterId;
        record.chapterName = nowChapter.getTitle();
        record.paragraphIndex = readPosition.paragraphIndex;
        record.elementIndex = readPosition.elementIndex;
        record.charIndex = readPosition.charIndex;
        record.latestChapterIndex = nowChapter.getChapterIndex();
        ReadingRecordManager.getInstance().saveRecord(record);
        if (chapterChanged) {
            final Chapter oldChapter = book.getChapterById(oldChapterId);
            nowChapter.setStartOffset(ServerTimeUtil.getServerTime());
            // Non-online books report server id 0 and count as local files.
            long serverId = 0;
            boolean localFile = true;
            if (book instanceof OnlineBook) {
                serverId = ((OnlineBook) book).getBookId();
                localFile = false;
            }
            final String bookId = String.valueOf(serverId);
            final String chapterId = String.valueOf(nowChapter.getChapterId());
            reportChapterTime(serverId, oldChapter);
            final UserInfo userInfo = UserManager.getInstance().getUserInfo(uid);
            StatsUtils.reportToNewChapter(book.getBookName(), bookId, chapterId, userInfo.userLabel, localFile, activity.getReadMode());
            // When speech reaches an isEmpty2 chapter, it stops if the timer mode is CHAPTER_END
            // and restarts playback for the new chapter otherwise.
            if (ReadingConfig.getInstance().isSpeaking() && nowChapter.isEmpty2()) {
                Logger2.debug(logTag, "updateReadingRecord : " + ReadingConfig.getInstance().getTimerMode());
                if (ReadingConfig.getInstance().getTimerMode() == TimerMode.CHAPTER_END) {
                    ReadingConfig.getInstance().setSpeaking(false);
                } else {
                    onBuyClick();
                }
            }
            ThreadUtil.runOnUiThread(() -> {
                pageController.refreshBottomAd();
                onChapterChanged(nowChapter, oldChapter);
            });
        }
    }

    /**
     * Releases a held lock before acquiring again, so the auto-close timeout counts from this
     * call. Once onResumeReading nulls the lock, this method and releaseWakeLock do nothing.
     */
    @Override
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(ReadingConfig.getInstance().getAutoCloseMillis());
        Logger2.debug(logTag, "acquireWakeLock");
    }

    public final void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        Logger2.debug(logTag, "releaseWakeLock");
    }

    /**
     * Restarts the idle timer; onTouchStart cancels it, and performPause calls onTouchStart to
     * stop it while paused.
     */
    @Override
    public final void dismissPopup() {
        pageTurner.scheduleIdle();
    }

    @Override
    public final void onTouchStart() {
        pageTurner.cancelIdle();
    }

    /**
     * Smart touch and system UI are hidden while a scroll runs and shown again when it ends.
     */
    @Override
    public final void onScrollEnd() {
        screenHelper.setHideSmartTouch(false);
        activity.showSystemUi();
    }

    @Override
    public final void onScrollStart() {
        screenHelper.setHideSmartTouch(true);
        activity.hideSystemUi();
    }

    /**
     * On ad pages the ad container is hidden while the system UI is visible and shown, with false
     * as its last argument, when it hides.
     */
    @Override
    public void onSystemUiShown() {
        if (pageController.shouldShowAd(book, currentPage)) {
            pageController.hideAdContainer();
        }
    }

    @Override
    public void onSystemUiHidden() {
        if (pageController.shouldShowAd(book, currentPage)) {
            pageController.showAdContainer(currentPage.getLineCount(), false);
        }
    }

    /**
     * Restarts the battery receiver, idle timer, touch handling and smart touch. Reading time
     * restarts from now before pending read time is flushed, and the subclass hook runs last.
     */
    @Override
    public final void performResume() {
        BatteryBroadcastReceiver.getInstance().register();
        dismissPopup();
        readerView.restoreTouch();
        screenHelper.bind();
        long now = ServerTimeUtil.getServerTime();
        saveReadingTime(now);
        ReaderStatsManager.getInstance().flushReadTime();
        pageController.resumeBottomAd();
        onResumeReader();
    }

    /**
     * Stops input and the idle timer, hands reading state to the stats manager, which also zeroes
     * the award start times, then runs the subclass pause and saves the shelf record with sync
     * true.
     */
    @Override
    public final void performPause() {
        Logger2.debug(logTag, "performPause() called");
        BatteryBroadcastReceiver.getInstance().unregister();
        onTouchStart();
        // Pauses auto-reading (refresh is the view's auto-read pause).
        readerView.refresh();
        screenHelper.unbind();
        pageController.pauseBottomAd();
        flushStats(false);
        onPerformPause();
        saveBookShelfRecord(true);
    }

    /**
     * local is true when a book closes and false on pause; the award managers' start times go to 0
     * in both cases.
     */
    private void flushStats(boolean local) {
        ReaderStatsManager.getInstance()
                .onReadStateChanged(uid, getBookInfo(), local);
        readerMonitor.setStartTime(0);
        readingTimer.setStartTime(0);
    }

    /**
     * Entering full screen holds the wake lock and shows the ad container on ad pages unless the
     * activity is immersive; leaving releases the lock and hides it. The subclass hook runs in
     * both cases.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            acquireWakeLock();
            screenHelper.resetSmartTouchEnable();
            if (!activity.isImmersiveEnabled() && pageController.shouldShowAd(book, currentPage)) {
                pageController.showAdContainer(currentPage.getLineCount(), false);
            }
        } else {
            releaseWakeLock();
            if (pageController.shouldShowAd(book, currentPage)) {
                pageController.hideAdContainer();
            }
        }
        onVisibilityChanged(fullScreen);
    }

    /**
     * Each press consumes back for one mode: with auto-reading and speech both on, the first press
     * stops auto-reading and the second stops speech.
     */
    @Override
    public boolean onBackPressed() {
        if (ReadingConfig.getInstance().isAutoReading()) {
            ReadingConfig.getInstance().setAutoReading(false);
            return true;
        }
        if (ReadingConfig.getInstance().isSpeaking()) {
            ReadingConfig.getInstance().setSpeaking(false);
            return true;
        }
        return false;
    }

    /**
     * Starts a new session only when none is running, i.e. the open time is 0 after
     * onBuyChaptersAction, and starts the current chapter's timer if it is not running.
     */
    @Override
    public final void showMenu() {
        if (book != null) {
            if (book.getOpenTime() == 0) {
                long now =ServerTimeUtil.getServerTime();
                book.setOpenTime(now);
                readerMonitor.setStartTime(now);
                readingTimer.setStartTime(now);
            }
            Chapter chapter = book.getCurrentChapter();
            if (chapter != null && chapter.getStartOffset() == 0L) {
                chapter.setStartOffset(ServerTimeUtil.getServerTime());
            }
        }
        onAfterResume();
    }

    @Override
    public final void onBookOpen() {
        onStopReader();
    }

    protected final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * EPUB books reset DangConfig on every refresh. Without a layout change a redraw is enough;
     * otherwise every chapter is laid out again on the scheduler.
     */
    @Override
    public final void onPageRefresh(boolean layoutChanged) {
        Logger2.debug(logTag, "onConfigChanged sizeChanged : " + layoutChanged);
        if (book != null && book.getBookType() == BookType.EPUB) {
            DangConfig.getInstance().resetConfig();

        }
        if (!layoutChanged) {
            redrawPages();
            return;
        }
        // A newer relayout disposes the older one, and the isDisposed check stops its chapter loop
        // early.
        if (configDisposable != null) {
            configDisposable.dispose();
        }
        configDisposable = Observable.create(new ObservableOnSubscribe<ReadPosition>() {
            @Override
            public void subscribe(ObservableEmitter<ReadPosition> emitter)
                    throws Exception {
                if (book == null) {
                    return;
                }
                Chapter currentChapter = book.getCurrentChapter();
                updateChapterWithLock(uid, book, currentChapter);
                // The current chapter is relaid first and its page start is emitted at once so the
                // screen updates before the rest; after a font change a position that was on page
                // 4 may now be on page 6, and getPosition(6) gives that page's start.
                ReadPosition readPosition = currentChapter.getPosition(currentChapter.getPageIndex(book.getCurrentPosition()));
                emitter.onNext(readPosition);

                for (Chapter c : book.getChapters()) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    if (!c.equals(currentChapter)) {
                        updateChapterWithLock(uid, book, c);
                    }
                }
                // The same position is emitted again after all chapters are relaid, so the
                // neighbour slots are recomputed against the final page counts.
                emitter.onNext(readPosition);
            }
        })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition readPosition) throws Exception {
                        currentPage.setPosition(readPosition);
                        prepareNextPage(currentPage, nextPage, false);
                        preparePreviousPage(currentPage, previousPage, false);
                        redrawPages();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(logTag, "onConfigChanged", throwable);
                    }
                });
        addDisposable(configDisposable);
    }

    protected abstract void onCloseBook();

    protected abstract void onDestroyReader();

    protected abstract void onAfterResume();

    protected abstract void onStopReader();

    protected abstract void onResumeReader();

    protected abstract void onVisibilityChanged(boolean fullScreen);

    /**
     * Resets the setTheme values to -1, 0 and 1 for the three slots and applies the configured
     * orientation.
     */
    @Override
    public void onPageLoadedAll() {
        pageController.clearViews();
        currentPage.setTheme(0);
        previousPage.setTheme(-1);
        nextPage.setTheme(1);
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onAutoRead(boolean autoReading, int animationDuration) {
        readerView.setAnimationEnabled(autoReading, animationDuration);
    }

    /**
     * Turning speech on recycles the view's bitmaps and starts playback; turning it off stops the
     * player and clears the start region set by onTurnPage so its highlight disappears.
     */
    @Override
    @MainThread
    public void onSpeakingChanged(boolean isSpeaking) {
        Logger2.debug(logTag, "onSpeechChanged start : " + isSpeaking);
        if (isSpeaking) {
            readerView.recycleBitmaps();
            onBuyClick();
        } else {
            SpeechPlayer.getInstance().stop();
            if (book != null) {
                book.setStartRegion(null);
                redrawPages();
            }
        }
    }

    @Override
    public void onTtsPlayingChanged(boolean playing) {}

    /**
     * These two only navigate: onFontChanged jumps to the next chapter's start and onLayoutChanged
     * to the previous chapter's start.
     */
    @Override
    public void onFontChanged() {
        gotoNextChapter();
    }

    @Override
    public void onLayoutChanged() {
        gotoPreviousChapter();
    }

    /**
     * Both pass the current configured value to the player.
     */
    @Override
    public void onSpeechToneChanged() {
        SpeechPlayer.getInstance().changeVoice(ReadingConfig.getInstance().getSpeechTone());
    }

    @Override
    public void onSpeechSpeedChanged() {
        SpeechPlayer.getInstance().changeSpeed(ReadingConfig.getInstance().getSpeechSpeed());
    }

    @WorkerThread
    protected abstract void loadChapterContent(long uid, BookModel2 book, Chapter chapter, boolean forward) throws CodedReaderException;

    @WorkerThread
    protected abstract void loadBookMetadata(long uid, @NonNull BookModel2 book) throws ReaderException;

    @MainThread
    public abstract void onChapterChanged(Chapter nowChapter, Chapter oldChapter);

    protected abstract void updateChapterState(long uid, BookModel2 book, Chapter chapter);

    protected abstract boolean tryLoadCachedChapter(long uid, BookModel2 book, Chapter chapter, boolean forward);

    protected abstract void initBookState(long uid, BookModel2 book);

    /**
     * Same reset and clearCache bracket as loadChapter, with the subclass's updateChapterState in
     * between; the cache is cleared even when the update throws.
     */
    private void updateChapterWithLock(long uid, BookModel2 book, Chapter chapter) {
        chapter.reset();
        try {
            updateChapterState(uid, book, chapter);
        } finally {
            chapter.clearCache();
        }
    }

    /**
     * Local books showing an ad page keep going. In every other case the book is reset and
     * reopened, and since resetBookState sets uid to -1, openInternal picks up the new user and
     * runs initBookState again.
     */
    @Override
    public void onUserChanged(User user) {
        if (book == null) {
            return;
        }
        if (pageController.shouldShowAd(book, currentPage) && book instanceof LocalBook) {
            return;
        }
        BookModel2 book = this.book;
        resetBookState();
        onChapterReady(book, null);
    }

    /**
     * The subclass hook runs first, then closeBook reports and saves while the book is still set;
     * only then is the state cleared. disposables.clear also cancels any open, jump or prefetch
     * still pending.
     */
    public final void resetBookState() {
        onCloseBook();
        if (book != null) {
            closeBook(book);
        }
        book = null;
        currentPage = new EmptyReadPage();
        nextPage = new EmptyReadPage();
        previousPage = new EmptyReadPage();
        uid = -1L;
        disposables.clear();
    }

    /**
     * Order: session time, then chapter time, then the shelf record saved without sync, then
     * setupBook with the old book.
     */
    private void closeBook(@NonNull final BookModel2 book) {
        onBuyChaptersAction();
        onBuy();
        saveBookShelfRecord(false);
        setupBook(book);
    }

    /**
     * Full teardown. Read history is uploaded before resetBookState sets uid to -1, so it still
     * goes to the right user. The wake lock is released before the field is nulled.
     */
    @Override
    public final void onResumeReading() {
        onDestroyReader();
        ReaderStatsManager.getInstance().uploadReadHistory(getUserId());
        resetBookState();
        ReadingConfig.getInstance().removePageRefreshListener(this);
        BookmarkManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
        disposables.dispose();
        releaseWakeLock();
        pageTurner.release();
        screenHelper.release();
        wakeLock = null;
        executor.shutdown();
        selectionController.release();
        pageController.destroy();
        ReaderDrawHelper.getInstance().reset();
        CoverImageManager.getInstance().recycle();
        BookNoteManager.getInstance().removeListener(noteListener);
    }

    /**
     * Reports one read session, with readTime = now - getOpenTime(); a start of 940000 and a now
     * of 1000000 give 60000, in the units of getServerTime. A start of 0 means no session is
     * running and nothing is reported. Any theme other than day or night is reported with an empty
     * skin id.
     */
    private void onBuyChaptersAction() {
        final BookModel2 book = getBookInfo();
        if (book == null) {
            return;
        }
        long now = ServerTimeUtil.getServerTime();
        final long lastReadTime = book.getOpenTime();
        if (lastReadTime == 0) {
            return;
        }
        long lastBookId = book.getBookId();
        // Stats are flushed before the open time goes to 0, and the zero makes a second close skip
        // the report and lets showMenu start a new session.
        flushStats(true);
        book.setOpenTime(0);
        final String lastBookName = book.getBookName();
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        String lastSkinId = "";
        if (themeStyle instanceof DayTheme) {
            lastSkinId = "day_theme";
        } else if (themeStyle instanceof NightTheme) {
            lastSkinId = "night_theme";
        }
        long readTime = now - lastReadTime;
        StatsUtils.reportSingleRead(lastBookName, String.valueOf(lastBookId), lastSkinId, readTime);
    }

    /**
     * Only online books report the current chapter's time, keyed by their book id.
     */
    private void onBuy() {
        BookModel2 chapterInfo = getBookInfo();
        if (chapterInfo == null) {
            return;
        }
        if (!(chapterInfo instanceof OnlineBook)) {
            return;
        }
        OnlineBook onlineBook = (OnlineBook) chapterInfo;
        Chapter currentChapter = onlineBook.getCurrentChapter();
        long bookId = onlineBook.getBookId();
        reportChapterTime(bookId, currentChapter);
    }

    /**
     * Records one chapter span from its start offset to now, then zeroes the offset so the same
     * span is not recorded twice; a chapter whose offset is already 0 is skipped.
     */
    private void reportChapterTime(long serverBookId, Chapter currentChapter) {
        if (currentChapter == null) {
            return;
        }
        long startOffset = currentChapter.getStartOffset();
        if (startOffset == 0) {
            return;
        }
        long now = ServerTimeUtil.getServerTime();
        long currentChapterId = currentChapter.getChapterId();
        ReaderStatsManager.getInstance().recordReadHistory(getUserId(), serverBookId,
                currentChapterId, startOffset, now);
        currentChapter.setStartOffset(0L);
    }

    /**
     * Local books are saved as type 0 with their path and no image; other books as type 1, with
     * server id and image taken only from OnlineBook. The position comes from the reading record;
     * sync is true on pause and false on close.
     */
    private void saveBookShelfRecord(boolean sync) {
        Chapter lastChapter;
        if (book == null) {
            return;
        }
        String path = "";
        String img = "";
        int bookType;
        long serverId;
        if (book instanceof LocalBook) {
            serverId = 0;
            path = ((LocalBook) book).getPath();
            img = "";
            bookType = 0;
        } else {
            if (book instanceof OnlineBook) {
                OnlineBook book = ((OnlineBook) this.book);
                serverId = book.getBookId();
                img = book.getImage();
            } else {
                serverId = 0;
            }
            bookType = 1;
        }
        int index = 0;
        List<Chapter> chapters = book.getChapters();
        // The last chapter supplies the display index only when it is a BookBase; otherwise the
        // index stays 0.
        lastChapter = chapters.get(chapters.size() - 1);
        if (lastChapter instanceof BookBase) {
            index = ((BookBase) lastChapter).getDisplayIndex();
        }
        BookShelfRecord record = new BookShelfRecord(serverId, this.book.getBookName(), path,
                img, bookType, index);
        ReadingRecord readingRecord = this.book.getReadingRecord();
        record.chapterId = readingRecord.chapterId;
        record.paragraphIndex = readingRecord.paragraphIndex;
        record.wordIndex = readingRecord.elementIndex;
        record.charIndex = readingRecord.charIndex;
        BookShelfManager.getInstance().updateBookRecord(record, uid, sync);
    }

    /**
     * Speech page-turn callback: the range from fromPosition to turnPosition becomes the book's
     * start region and is redrawn; a backward turn also calls readerView.onDestroy().
     */
    @Override
    public void onTurnPage(boolean prev, ReadPosition fromPosition, ReadPosition turnPosition) {
        if (book == null) {
            return;
        }
        TextRegion selection = new TextRegion();
        selection.setStartPosition(fromPosition);
        selection.setEndPosition(turnPosition);
        book.setStartRegion(selection);
        redrawPages();
        if (prev) {
            readerView.onDestroy();
        }
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    /**
     * Set by refreshPage and consumed by getCurrentPosition.
     */
    private ReadPosition pendingPosition;

    @Override
    public void refreshPage() {
        if (pendingPosition == null) {
            pendingPosition = getBookPosition();
        }
    }

    /**
     * Returns the pending position and jumps to it, clearing it, so only the first call after
     * refreshPage jumps; without a pending position it returns null and does nothing.
     */
    @Override
    public ReadPosition getCurrentPosition() {
        ReadPosition readPosition = pendingPosition;
        if (pendingPosition != null) {
            jumpTo(pendingPosition);
            pendingPosition = null;
        }
        return readPosition;
    }

    private ReadPosition getBookPosition() {
        if (book != null) {
            return book.getCurrentPosition();
        }
        return null;
    }

    @Override
    public boolean hasBookmark() {
        if (book != null) {
            return book.hasBookmark(book.getCurrentPosition());
        }
        return false;
    }

    /**
     * The chapter name comes from the reading record, not from the chapter; the event is logged
     * and the bookmark added only when the built title is not empty.
     */
    @Override
    public void addBookmark() {
        if (book != null) {
            final ReadPosition currentPos = book.getCurrentPosition();
            ReadingRecord pageProvider = book.getReadingRecord();
            String chapterName = pageProvider.chapterName;
            final String title = buildBookmarkTitle(currentPos);
            if (!title.isEmpty()) {
                StatsUtils.onEvent("add_bookmark", "reader", new HashMap<>());
                book.addBookmark(getUserId(), title, chapterName, currentPos);

            }
        }
    }

    /**
     * Joins the text getSelectedText returns for each paragraph on the current page. The length
     * check comes after each append, so the title may run past 30 characters: 25 characters plus a
     * 20-character paragraph gives 45, and then the loop stops. With no pages or an unknown page
     * index, the bookmark string resource is used.
     */
    private String buildBookmarkTitle(ReadPosition currentPos) {
        StringBuilder builder = new StringBuilder();
        Chapter chapter = book.getCurrentChapter();
        List<PageInfo> pageInfos = chapter.getPages();
        int pageIndex = chapter.getPageIndex(currentPos);
        if (!pageInfos.isEmpty() && pageIndex >= 0) {
            PageInfo pageInfo = pageInfos.get(pageIndex);
            List<ParagraphInfo> paragraphs = pageInfo.getParagraphs();
            for (ParagraphInfo paragraph : paragraphs) {
                String s = getSelectedText(paragraph);
                if (!TextUtils.isEmpty(s)) {
                    builder.append(s);
                }
                if (builder.length() > 30) {
                    break;
                }
            }
        }
        if (builder.length() == 0) {
            return ResourceUtil.getString(R.string.bookmark);
        }
        return builder.toString();
    }

    @Override
    public void deleteBookmark() {
        if (book != null) {
            book.removeBookmark(getUserId(), getBookPosition());
        }
    }

    /**
     * Reloads the bookmark list on the scheduler and replaces the book's list on the main thread
     * before redrawing; failures are only logged.
     */
    @Override
    public void onBookmarksChanged() {
        if (book != null) {
            addDisposable(Observable.just(book)
                    .map(new Function<BookModel2, List<BookmarkRecord>>() {
                        @Override
                        public List<BookmarkRecord> apply(BookModel2 bookModel) throws Exception {
                            return BookmarkManager.getInstance().findBookmarks(
                                    getUserId(), bookModel.getBookId(), bookModel.getPath());
                        }
                    })
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BookmarkRecord>>() {
                        @Override
                        public void accept(List<BookmarkRecord> bookmarks) throws Exception {
                            book.getBookmarks().clear();
                            book.getBookmarks().addAll(bookmarks);
                            redrawPages();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger2.debug(logTag, "onBookmarkChanged exception : " + throwable);
                        }
                    }));
        }
    }

    /**
     * Used on the main thread directly and posted from worker threads by loadChapter.
     */
    @Override
    public void redrawPages() {
        readerView.resetTouch();
        readerView.onPageTurnEnd();
    }

    @Override
    public boolean isSelecting() {
        return readerView.isAnimating();
    }

    /**
     * The selection methods from here on forward to the selection helper; addNote additionally
     * clears the book's end region and redraws.
     */
    public void setSelectionMenu(SelectionMenu actionMode) {
        selectionController.setMenu(actionMode);
    }

    @Override
    public boolean hasSelection() {
        return selectionController.hasSelection();
    }

    @Override
    public void onLongPress(float x, float y) {
        selectionController.onLongPress(x, y);
    }

    @Override
    public void clearSelection() {
        selectionController.clearSelection();
    }

    @Override
    public void onCursorDown(float x, float y) {
        selectionController.onCursorDown(x, y);
    }

    @Override
    public void onCursorMove(float x, float y, boolean dragStart) {
        selectionController.onCursorMove(x, y, dragStart);
    }

    @Override
    public void onActionUp(float x, float y) {
        selectionController.onActionUp(x, y);
    }

    /**
     * After a page settles: shows a pending selection menu, tells the ad helper the page changed,
     * and gives the award monitor the current page with its ad flag.
     */
    @Override
    public void showMenuIfPending() {
        selectionController.showMenuIfPending();
        pageController.onPageChanged(book, currentPage);
        readerMonitor.setCurrentPage(pageController.shouldShowAd(book, currentPage), currentPage);
    }

    @Override
    public void openNoteEditor(TextRegion selection, ReadPosition position) {
        selectionController.openNoteEditor(selection, position);
    }

    @Override
    public void addNote(TextRegion selection) {
        selectionController.addNote(selection);
        if (getBookInfo() != null) {
            getBookInfo().setEndRegion(null);
        }
        redrawPages();
    }

    @Override
    public void removeNote(TextRegion selection) {
        selectionController.removeNote(selection);
    }

    @Override
    public void copyText(TextRegion selection) {
        selectionController.copyText(selection);
    }

    @Override
    public void shareSelection(TextRegion selection) {
        selectionController.shareSelection(selection);
    }

    /**
     * Ad pages have no text to hit-test, so this and getSelectionRects and getPositionAt return
     * null there.
     */
    @Override
    @Nullable
    public TextRegion findSelectionAt(float rawX, float rawY) {
        if (pageController.shouldShowAd(book, currentPage)) {
            return null;
        }
        return selectionController.findSelectionAt(rawX, rawY);
    }

    @Override
    public void showSelectionRects(TextRegion selection, List<Rect> rects) {
        PageViewCallbacks pageState = getPageState();
        Chapter chapter1 = pageState.getChapter();
        // Nothing is shown when the current slot has no chapter.
        if (chapter1 == null) {
            return;
        }
        PageInfo pageInfo = chapter1.getPages().get(chapter1.getPageIndex(pageState.getPosition()));
        List<ParagraphInfo> paragraphs = pageInfo.getParagraphs();
        if (paragraphs != null) {
            for (ParagraphInfo paragraph : paragraphs) {
                if (paragraph.getStartPosition().compareTo(selection.getEndPosition()) > 0) {
                    paragraph.getStartPosition();
                    break;
                }
            }
        }
        selectionController.showSelectionRects(selection, rects);
    }

    @Override
    public boolean isMenuShowing() {
        return selectionController.isMenuShowing();
    }

    @Override
    public void hideMenu() {
        selectionController.hideMenu();
    }

    /**
     * Long press is refused on ad pages and while any auto-read mode or the up-down animation is
     * active.
     */
    @Override
    public boolean canLongPress() {
        return !pageController.shouldShowAd(book, currentPage) &&
                !ReadingConfig.getInstance().isAutoReadMove() &&
                !ReadingConfig.getInstance().isUpDownAnimation() &&
                !ReadingConfig.getInstance().isAutoReading();
    }

    /**
     * Redraws, then opens the note list dialog for the book at the given position.
     */
    @Override
    public void selectPosition(ReadPosition readPosition) {
        redrawPages();
        NoteListDialogActivity.start(activity, getBookInfo(), readPosition);
    }

    @Override
    @Nullable
    public List<Rect> getSelectionRects(TextRegion selection) {
        if (pageController.shouldShowAd(book, currentPage)) {
            return null;
        }
        return currentPage.getHighlightRects(selection);
    }

    @Override
    @Nullable
    public ReadPosition getPositionAt(int x, int y) {
        if (pageController.shouldShowAd(book, currentPage)) {
            return null;
        }
        return currentPage.getPositionAt(x, y);
    }

    @Override
    public void showLoading() {
        stateLayout.showLoading();
    }

    @Override
    public void dismissLoading() {
        stateLayout.dismissLoading();
    }

    /**
     * Removes the error view from the state layout.
     */
    @Override
    public void dismissLoadingOnError() {
        stateLayout.removeErrorView();
    }

    /**
     * Clearing a selection refreshes the bottom ad.
     */
    @Override
    public void onSelectionClear() {
        pageController.refreshBottomAd();
    }

    /**
     * Passes the flag straight to the view's setTouchEnabled.
     */
    @Override
    public void setNightMode(boolean nightMode) {
        readerView.setTouchEnabled(nightMode);
    }
}
