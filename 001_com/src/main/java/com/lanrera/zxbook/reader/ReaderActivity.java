/*
 * Runs the reading screen: static launch helpers either start this activity with a book id, file
 * path and optional ReadPosition, or hand off through a view URI built by ReaderJumpHelper, and
 * each launch that is not handed straight to another app logs an open_reader stats event off the
 * main thread. On creation the window is set to the saved orientation and to full screen.
 * initViews looks up the views and loads the book type that drives the tip banner. initData then
 * builds a ReaderPresenter2 around those views and opens the book from the intent once CtaManager
 * reports permission. Lifecycle, key, back and activity-result events are passed on to that
 * presenter, which is shared by every handler here.
 */
package com.lanrera.zxbook.reader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.welfare.FreeReadDialogHelper;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SpanUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ReaderActivity extends BaseActivity implements FreeReadDialogHelper.ResultListener {
    /**
     * Set only in initData; lifecycle and result handlers call it without a null check, so they
     * rely on initData having run.
     */
    private ReaderPresenter bookReader;
    /**
     * Created once by getEmptyClickListener and reused, so the landscape purchase container always
     * gets the same no-op listener.
     */
    private View.OnClickListener emptyClickListener;
    private ReaderView readerView;
    private ReaderContainer readerContainer;
    private ReaderContainerLayout readerContainerLayout;
    private MenuView menuView;
    private BookmarkLayout bookmarkLayout;
    private BookmarkView bookmarkView;
    private SelectionMenu selectionMenu;
    private PurchaseView purchaseView;
    private View purchaseContainer;
    private ViewGroup adContainer;
    private FrameLayout bottomAdContainer;
    private FreeReadAwardView freeReadAwardView;
    private StateLayout stateLayout;
    /**
     * Bound to the main looper so the delayed navigation-bar hide runs on the UI thread; onDestroy
     * clears all of its callbacks.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds for the next hideSystemUi call; set to 1000 by activity result 3005
     * and reset to 0 as soon as one hide has been scheduled.
     */
    private int pendingDelay = 0;
    /**
     * Reused hide task; showSystemUi cancels it by reference, so the same instance must be the one
     * that was posted.
     */
    private Runnable delayedHideTask;
    /**
     * Seconds left on the tip banner's confirm button, counted down by its chronometer ticks.
     */
    private int tipCountdown;
    private Dialog startupDialog;
    private Dialog permissionDialog;
    /**
     * Intent held while the storage permission request is pending, replayed once the permission is
     * granted.
     */
    private Intent pendingIntent;
    private FreeReadDialogHelper freeReadWelfareDialog;

    /**
     * Book type from the book detail, written by showTipForMode; it stays at its default 0 when
     * the intent has no book id.
     */
    private int readMode;

    public boolean isSubsidyMode() {
        return readMode == 1;
    }

    public boolean isFreeMode() {
        return readMode == 2;
    }

    public boolean isNormalMode() {
        return readMode == 0;
    }

    public int getReadMode() {
        return readMode;
    }

    /**
     * Opens an online book by id with no start position, so the reader or the jump helper falls
     * back to the saved record.
     */
    public static void startReader(Context context, long bookId, int startType) {
        startReaderWithPosition(context, bookId, null, null, startType);
    }

    /**
     * Passes bookId 0, and handleIntent opens a LocalBook because the path is non-empty.
     */
    public static void startReaderByPath(Context context, String bookPath, int startType) {
        startReaderWithPosition(context, 0, bookPath, null, startType);
    }

    /**
     * Only chapterId is filled in; the other ReadPosition fields keep the defaults set by its
     * constructor.
     */
    public static void startReaderAtChapter(Context context, long bookId, long chapterId,
                                            int startType) {
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        startReaderWithPosition(context, bookId, null, position, startType);
    }

    public static void startLocalReaderAtChapter(Context context, String bookPath, long chapterId,
                                                 int startType) {
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        startReaderWithPosition(context, 0, bookPath, position, startType);
    }

    /**
     * Never asks for the free-read dialog; use startReaderInternal directly to request it.
     */
    public static void startReaderWithPosition(Context context, long bookId, String bookPath,
                                               ReadPosition position, int startType) {
        startReaderInternal(context, bookId, bookPath, position, startType, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from another screen counts as a new page exposure.
        reportReaderOpen();
        bookReader.showMenu();
        readerView.setStart(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        readerView.setStart(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called on every stop, including when another activity covers the reader.
        bookReader.onBookOpen();
        readerView.setStart(false);
    }

    private void reportReaderOpen() {
        StatsUtils.pageExposedWithoutProps("reader");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reader_activity;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    /** Whole-book download is offered except in the SDK channel, which hands reading to the e-book app. */
    public boolean isDownloadEnabled() {
        return !BuildFlags.isSdkChannel;
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts in the orientation saved in ReadingConfig.
        setupOrientation();
        // A non-null bundle means the activity is being recreated, for example after being killed
        // in the background.
        Logger2.debug("Reader", "onCreate saveInstanceState " + savedInstanceState);
        if (savedInstanceState != null && getIntent() != null) {
            // handleIntent reads the position extra, so removing it makes a recreated reader open
            // from its saved progress rather than jumping back to the launch position.
            getIntent().removeExtra("position");
        }
        super.onCreate(savedInstanceState);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Hides the navigation bar and lays content out under it; sticky immersive mode lets a
        // swipe show the bars briefly without clearing these flags.
        getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // 全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // On API 28 and above the content may draw into the display cutout along the short
            // edges.
            attributes.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
        }
    }

    private void setupOrientation() {
        // Only portrait or landscape is ever requested, never sensor-based rotation, so the device
        // rotating does not turn the page.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // 按跳转类型打开阅读器
    public static void startReaderFromEntrance(Context context, final long bookId,
                                               final long chapterId, final int paragraph, final int elementIndex, final int charIndex,
                                               final int startType, String type) {
        final ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        position.paragraphIndex = paragraph;
        position.elementIndex = elementIndex;
        position.charIndex = charIndex;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "sdk":
                    if (startType == 7) {
                        startReaderWithPosition(context, bookId, null, position, startType);
                    } else {
                        // Runs on an io thread because ReadingRecordManager is queried
                        // synchronously, and startActivity is then called from that thread.
                        Single.just(position).map((Function<ReadPosition, Boolean>) finalPosition -> {
                            // 比较互传与本地进度
                            ReadingRecord readingRecord = ReadingRecordManager.getInstance()
                                    .getRecord(UserManager.getInstance().getCurrentUserId(), bookId, "");
                            ReadPosition finalReadPosition;
                            if (readingRecord != null) {
                                ReadPosition localPosition = new ReadPosition();
                                localPosition.chapterId = readingRecord.chapterId;
                                localPosition.paragraphIndex = readingRecord.paragraphIndex;
                                localPosition.elementIndex = readingRecord.elementIndex;
                                localPosition.charIndex = readingRecord.charIndex;
                                // ReadPosition.getLastPosition chooses between the incoming and
                                // the locally saved position; the choice is logged so the two can
                                // be compared.
                                finalReadPosition = ReadPosition.getLastPosition(finalPosition, localPosition);
                                Logger2.debug("Reader", "start from sdk position : " + finalPosition
                                        + " localPosition : " + localPosition + " finalPosition : " + finalReadPosition);
                            } else {
                                finalReadPosition = finalPosition;
                            }
                            startReaderWithPosition(context, bookId, null, finalReadPosition, startType);
                            // The Boolean result only ends the chain; LoggingSingleObserver takes
                            // it and any error.
                            return true;
                        })
                                .subscribeOn(Schedulers.io())
                                .subscribe(new LoggingSingleObserver());
                    }
                    break;
                case "sdk_bill_free_read":
                    if (ReaderJumpHelper.isNeedShowFreeReadDialog()) {
                        startReaderInternal(context, bookId, null, position, startType, true);
                    } else {
                        startReaderWithPosition(context, bookId, null, position, startType);
                    }
                    break;
            }
        } else {
            startReaderWithPosition(context, bookId, null, position, startType);
        }
    }

    /**
     * Shows the reading guide overlay once per install. The flag is written as soon as the guide
     * appears, so it is not shown again even if the user leaves without tapping it.
     */
    private void setupGuide() {
        ImageView guide = findViewById(R.id.iv_guide);
        SharedPreferences sharedPreferences = getSharedPreferences("reader_guide", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("show", true)) {
            guide.setImageResource(R.drawable.reader_guide);
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            sharedPreferences.edit().putBoolean("show", false).apply();
        } else {
            guide.setVisibility(View.GONE);
        }
    }

    /**
     * Central launcher used by every start helper. When ReaderJumpHelper.isNeedJump() is true and
     * openAppOrMarket succeeds, the method returns at once and logs no stats event. Otherwise it
     * builds a view URI on an io thread, or starts this activity directly, and then always logs
     * open_reader. The value of isNeedJump is recorded as jump_from_sdk.
     */
    public static void startReaderInternal(Context context, final long bookId,
                                           final String bookPath, final ReadPosition position,
                                           final int startType,
                                           final boolean showFreeReadDialog) {
        MemoryUtil.logMemory("before reader start");
        final boolean isNeedJump = ReaderJumpHelper.isNeedJump();
        if (isNeedJump) {
            if (ReaderJumpHelper.openAppOrMarket(context)) {
                return;
            }

            // Building the URI may read the reading record from storage, so it runs on an io
            // thread.
            Single.just(true).map((Function<Boolean, Boolean>) s -> {
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                Uri jumpUri;
                Logger2.debug("Reader", "start reader activity jump bookId : " + bookId + " uid : " + UserManager.getInstance().getCurrentUserId());
                // Without an explicit position the saved record supplies chapter, paragraph,
                // element and char indexes; with no record all four are -1.
                if (position == null) {
                    ReadingRecord readingRecord = ReadingRecordManager.getInstance()
                            .getRecord(UserManager.getInstance().getCurrentUserId(), bookId, "");
                    if (readingRecord != null) {
                        Logger2.debug("Reader", "position null, start reader activity jump readingRecord : " + readingRecord);
                        jumpUri = ReaderJumpHelper.buildJumpUri(bookId, readingRecord.chapterId,
                                readingRecord.paragraphIndex, readingRecord.elementIndex,
                                readingRecord.charIndex, startType);
                    } else {
                        jumpUri = ReaderJumpHelper.buildJumpUri(bookId, -1, -1, -1, -1, startType);
                        Logger2.debug("Reader", "start reader activity jump readingRecord : " + readingRecord);
                    }
                } else {
                    Logger2.debug("Reader", "position not null, " + position);
                    jumpUri = ReaderJumpHelper.buildJumpUri(bookId, position.chapterId,
                            position.paragraphIndex, position.elementIndex, position.charIndex, startType);
                }
                callIntent.setData(jumpUri);
                // If no installed activity handles the jump URI, this activity is opened instead.
                // That fallback intent has no showFreeRead extra, so handleIntent reads it as
                // false.
                if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(callIntent);
                } else {
                    Logger2.error("Reader", "reader jump error");
                    Intent intent = new Intent(context, ReaderActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("path", bookPath);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
                return true;
            }).subscribeOn(Schedulers.io()).subscribe(new LoggingSingleObserver());
        } else {
            Intent intent = new Intent(context, ReaderActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("path", bookPath);
            intent.putExtra("position", position);
            intent.putExtra("showFreeRead", showFreeReadDialog);
            context.startActivity(intent);
        }
        // The stats event runs on an io thread because it looks up the user info and the book
        // detail synchronously.
        Observable.fromCallable((Callable<Long>) () -> {
            return UserManager.getInstance().getCurrentUserId();
        }).map(uid -> {
            // A non-empty path marks a local book, and book_id is then left out of the event.
            boolean isLocal = !TextUtils.isEmpty(bookPath);
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("local_book", String.valueOf(isLocal));
            dataMap.put("source", String.valueOf(startType));
            dataMap.put("jump_from_sdk", String.valueOf(isNeedJump));
            dataMap.put("user_label", String.valueOf(UserManager.getInstance().getUserInfo(uid).userLabel));
            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetail(bookId, true);
            // type stays 0 when no book detail is found, for example for a local file.
            int type = 0;
            if (bookDetail != null) {
                type = bookDetail.getBookType();
            }
            if (!isLocal) {
                dataMap.put("book_id", String.valueOf(bookId));
            }
            dataMap.put("type", String.valueOf(type));
            StatsUtils.onEvent("open_reader", "reader", dataMap);
            return uid;
        }).subscribeOn(Schedulers.io()).subscribe(new LoggingObserver());
    }

    @Override
    public void initViews(Bundle inState) {
        purchaseView = findViewById(R.id.purchaseView);
        purchaseContainer = findViewById(R.id.purchaseContainer);
        readerView = findViewById(R.id.readerView);
        menuView = findViewById(R.id.menuView);
        readerContainerLayout = findViewById(R.id.readerContainerLayout);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        bookmarkView = findViewById(R.id.bookmarkView);
        selectionMenu = findViewById(R.id.selectionMenu);
        stateLayout = findViewById(R.id.stateLayout);
        readerContainer = findViewById(R.id.readerContainer);
        adContainer = findViewById(R.id.adContainer);
        bottomAdContainer = findViewById(R.id.fl_bottom_ad);
        freeReadAwardView = findViewById(R.id.free_read_award_anim);
        // Fills the view fields first; initData and later handlers rely on them.
        setupGuide();
        // Runs before the presenter exists, so showTipForMode checks bookReader for null.
        loadBookTypeAndShowTip();
        updateLayoutForSize();
    }

    /**
     * Fetches the book type off the main thread and applies it on the main thread through
     * showTipForMode. A missing or zero bookId, as for local files, skips the lookup and leaves
     * readMode at 0. A missing detail maps to type 0, which hides the banner.
     */
    private void loadBookTypeAndShowTip() {
        long bookId = getIntent().getLongExtra("bookId", 0);
        if (bookId == 0) {
            return;
        }
        // Registered with addDisposable so the subscription is tied to the activity.
        addDisposable(Observable.fromCallable((Callable<Integer>) () -> {
            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetail(bookId, true);
            if (bookDetail == null) {
                return 0;
            }
            return bookDetail.getBookType();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) readBookType -> {
                    showTipForMode(readBookType);
                }, (Consumer<Throwable>) throwable -> Logger2.logError("Reader", throwable)));

    }

    /**
     * Stores the mode, then handles the tip banner. Mode 0 hides the banner if it was ever
     * inflated and returns. Modes 1 and 2 each have a preference key, so each tip shows at most
     * once per key.
     */
    private void showTipForMode(int mode) {
        this.readMode = mode;
        String tipKey = null;
        switch (mode) {
            case 0:
                View poll = findViewById(R.id.pop_subsidy);
                if (poll != null) {
                    poll.setVisibility(View.GONE);
                }
                return;
            case 1:
                tipKey = "show_subsidy_pop";
                break;
            case 2:
                tipKey = "show_free_pop";
                break;
        }
        View view;
        ViewStub viewStub = findViewById(R.id.vs_pop_tips);
        // A ViewStub can be inflated only once; after that it has no parent, so later calls find
        // the inflated view by its id instead.
        if (viewStub != null && viewStub.getParent() != null) {
            view = viewStub.inflate();
        } else {
            view = findViewById(R.id.pop_subsidy);
        }
        // The no-op listener makes the banner consume taps, so touches on it do not reach the
        // reader page underneath.
        view.setOnClickListener(v -> {
        });
        if (PreferenceUtil.getBoolean(tipKey, true)) {
            view.setVisibility(View.VISIBLE);
            TextView tipContent = view.findViewById(R.id.tip_content);
            Config.FreeTips freeTips = Config.FREE_TIPS.getObjectValue(Config.FreeTips.class);
            // The subsidy tip is the default, and mode 2 switches to the free tip.
            Config.FreeTips.Tip tip = freeTips.subsidy;
            if (mode == 2) {
                tip = freeTips.free;
            }
            // The summary and the highlight part are coloured separately into one spannable
            // string.
            tipContent.setText(SpanUtil.newBuilder(tip.summary).setForegroundColor(ResourceUtil.getColor(R.color.color_black_40))
                    .append(tip.highlight).setForegroundColor(ResourceUtil.getColor(R.color.color_red_100)).build());
            Chronometer confirm = view.findViewById(R.id.btn_confirm);
            confirm.setOnClickListener(v -> {
                confirm.stop();
                view.setVisibility(View.GONE);
            });
            tipCountdown = 10;
            // Each tick shows the current count, then decrements it. Starting from 10, ticks show
            // 10 down to 1, and the tick after that sees 0, stops the chronometer and hides the
            // banner, about eleven seconds after start.
            confirm.setOnChronometerTickListener(chronometer -> {
                if (tipCountdown <= 0) {
                    chronometer.stop();
                    view.setVisibility(View.GONE);
                    return;
                }
                chronometer.setText(String.format(Locale.CHINA, "我知道了(%ds)", tipCountdown));
                tipCountdown--;
            });
            confirm.start();

            // Written after the banner is shown, so leaving the screen early still counts the tip
            // as seen.
            PreferenceUtil.putBoolean(tipKey, false);
        } else {
            // 避免viewStub显示在布局上
            view.setVisibility(View.GONE);
        }
        if (bookReader != null) {
            // Clears any text selection so it does not stay on screen behind the banner.
            bookReader.onSelectionClear();
        }
    }

    @Override
    public void initData() {
        // The presenter takes the reader view and state layout; the setters below give it the
        // menu, purchase view, selection menu, ad containers and award view.
        ReaderPresenter2 reader2 = new ReaderPresenter2(this, readerView, stateLayout);
        reader2.setMenuView(menuView);
        reader2.setPurchaseView(purchaseView);
        reader2.setSelectionMenu(selectionMenu);
        reader2.attachView(adContainer);
        reader2.detachView(bottomAdContainer);
        reader2.attachContainer(readerContainer);
        reader2.setFreeReadAwardView(freeReadAwardView);
        bookReader = reader2;
        readerContainerLayout.setReader(bookReader);
        bookmarkLayout.setReader(bookReader);
        bookmarkView.setReader(bookReader);
        selectionMenu.setReader(bookReader);
        // The container layout passes events to these three listeners in the order they are added.
        readerContainerLayout.addListener(bookmarkLayout);
        readerContainerLayout.addListener(readerView);
        readerContainerLayout.addListener(bookmarkView);

        // The book is opened only after CtaManager reports permission. Otherwise its dialog is
        // shown, and when it is dismissed the book opens if permission was granted, or the
        // activity finishes.
        if (CtaManager.getInstance().isPermissionGranted()) {
            handleIntent(getIntent());
        } else {
            startupDialog = CtaManager.getInstance().createDialog(this);
            startupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean hasPermission = CtaManager.getInstance().isPermissionGranted();
                    Logger2.debug("Reader", "onDismiss: hasPermission = " + hasPermission);
                    if (hasPermission) {
                        handleIntent(getIntent());
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch that reuses this instance opens the new book in the same presenter.
        handleIntent(intent);
    }

    /**
     * Two paths lead to presenter.onChapterReady. ACTION_VIEW intents from other apps open a local
     * file and need storage permission first. All other intents carry bookId, path and position
     * extras. pendingIntent is cleared on entry and set again only when a permission request is
     * sent.
     */
    private void handleIntent(Intent intent) {
        pendingIntent = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //open file by external app
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pendingIntent = intent;
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The request code 12345 is what onRequestPermissionsResult checks to replay
                // pendingIntent.
                ActivityCompat.requestPermissions(this, permissions, 12345);
                return;
            }
            Uri uri = intent.getData();
            String path = FileUtil.getPathFromUri(this, uri);
            Logger2.debug("Reader", "handleIntent: external path = " + path + " data = " + uri);
            // The path is resolved in order: getPathFromUri, then the file provider, then the raw
            // URI string.
            if (path == null) {
				// 路径无法获取时，尝试按fileprovider方式解析
                path = FileUtil.getPathFromFileProvider(this, uri);
            }
            if (path == null && uri != null) {
                path = uri.toString();
            }
            // If no path could be found, path stays null and LocalBook receives null.
            AbstractBook book = new LocalBook(path);
            // An external file opens with no position.
            bookReader.onChapterReady(book, null);
            UserTagManager.getInstance().recordBehavior("local_read");
			StatsUtils.reportFileSchemeStart();
        } else {
            //open book internal
            long bookId = intent.getLongExtra("bookId", 0);
            String path = intent.getStringExtra("path");
            ReadPosition position = (ReadPosition) intent.getSerializableExtra("position");
            Logger2.debug("Reader", "handleIntent: internal bookId = " + bookId + ", position = " + position);
            AbstractBook book;
            // With no path an online ChargeableBook is opened by id; with a path the file is
            // opened as a local book.
            if (TextUtils.isEmpty(path)) {
                book = new ChargeableBook(bookId);
                UserTagManager.getInstance().recordBehavior("online_read");
            } else {
                book = new LocalBook(path);
                UserTagManager.getInstance().recordBehavior("local_read");
            }
            bookReader.onChapterReady(book, position);
            boolean showDialog = intent.getBooleanExtra("showFreeRead", false);

            if (showDialog) {
                Logger2.debug("Reader", "handleIntent showFreeReadDialog");
                // The helper is created at most once per activity, so a second intent asking for
                // the dialog does not show it again.
                if (freeReadWelfareDialog == null) {
                    freeReadWelfareDialog = new FreeReadDialogHelper();
                    freeReadWelfareDialog.showFreeReadDialog(this);
                    freeReadWelfareDialog.setListener(this);
                }
            }
        }
    }

    @Override
    public void onResult(boolean hasFocus) {
        // Reloads the book only when the dialog result reports focus and the presenter exists.
        if (hasFocus && bookReader != null) {
            bookReader.reloadBook();
        }
    }

    /**
     * For request 12345, a granted storage permission replays the held intent. A denial shows a
     * dialog that cannot be closed by an outside tap: its positive button opens app settings,
     * falling back to general settings, and its negative button finishes the activity. Other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 12345) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        handleIntent(pendingIntent);
                    } else {
                        permissionDialog = new CommonDialog.Builder(this)
                                .setMessage(R.string.external_storage_tips)
                                .setTitle(R.string.tips)
                                .setPositiveColor(getResources().getColor(R.color.theme_color))
                                .setNegativeButton(R.string.cancel)
                                .setPositiveButton(R.string.settings)
                                .setOnClickListener((dialog, which) -> {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // tryStartActivity returns false when no activity
                                            // accepts the intent, so general settings is tried
                                            // next.
                                            if (!tryStartActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))) {
                                                tryStartActivity(new Intent(Settings.ACTION_SETTINGS));
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }).setCanceledOnTouchOutside(false).show();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bookReader.performResume();
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Covers a user who granted the permission in settings and came back: the denial
            // dialog is closed and the held intent is processed.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
                handleIntent(pendingIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bookReader.performPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display metrics are updated first because updateLayoutForSize reads the screen size
        // from ReadingConfig.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ReadingConfig.getInstance().setDisplayMetrics(displayMetrics);
        updateLayoutForSize();
    }

    /**
     * Sizes the purchase panel from the configured screen size. In landscape with 2340x1080, max
     * is 2340, so the panel starts at 1170 and is 1170 wide, filling the right half. In portrait
     * with the same size it is 1080 wide with no margin.
     */
    private void updateLayoutForSize() {
        Size size = ReadingConfig.getInstance().getScreenSize();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) purchaseContainer.getLayoutParams();
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            int max = Math.max(size.getWidth(), size.getHeight());
            lp.setMarginStart(max / 2);
            lp.width = max / 2;
            // In landscape the panel consumes taps without a click sound, so touches on it do not
            // reach the page. In portrait it has no listener and is not clickable, so touches pass
            // through.
            purchaseContainer.setOnClickListener(getEmptyClickListener());
            purchaseContainer.setSoundEffectsEnabled(false);
        } else {
            lp.setMarginStart(0);
            lp.width = Math.min(size.getWidth(), size.getHeight());
            purchaseContainer.setOnClickListener(null);
            purchaseContainer.setClickable(false);
        }
        purchaseContainer.setLayoutParams(lp);
        // The theme is applied again after the layout change.
        purchaseView.applyTheme();
    }

    private View.OnClickListener getEmptyClickListener() {
        if (emptyClickListener == null) {
            emptyClickListener = view -> {
            };
        }
        return emptyClickListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The presenter is told about full-screen state on every focus change.
        bookReader.setFullScreen(hasFocus);
        // System UI is hidden again when focus returns, unless the menu is open and needs the bars
        // visible.
        if (hasFocus && !menuView.isShowing()) {
            hideSystemUi();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while bookReader.onBackPressed() is true.
        if (bookReader.onBackPressed()) {
            return;
        }
        bookReader.onRefreshBook();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug("Reader", "onDestroy");
        bookReader.onResumeReading();
        // Removes any pending delayed hide so it cannot run on a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        delayedHideTask = null;
        if (startupDialog != null) {
            // Only a dialog that is still showing is dismissed, and the reference is dropped in
            // either case.
            if (startupDialog.isShowing()) {
                startupDialog.dismiss();
            }
            startupDialog = null;
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (freeReadWelfareDialog != null) {
            freeReadWelfareDialog.release();
        }
        ReaderJumpHelper.resetReadChapters();
    }

    /**
     * Returns false instead of throwing when the intent cannot be started, for example when no
     * activity handles it.
     */
    public boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("Reader", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request 999 returns early and so skips the superclass call. All other branches fall
        // through to super.onActivityResult.
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK && bookReader != null) {
                bookReader.reloadBook();
            }
            return;
        } else if (requestCode == 3302) {
            // Request codes 3302 and 3444 both reload the book only when the result code is 3301.
            if (resultCode == 3301) {
                Logger2.info("Reader", "buy in download, reload current book!");
                bookReader.reloadBook();
            }
        } else if (requestCode == 3444) {
            if (resultCode == 3301) {
                Logger2.info("Reader", "buy in catalog, reload current book!");
                bookReader.reloadBook();
            }
        } else if (requestCode == 3003) {
            HashMap<String, String> params = new HashMap<>();
            // The user info is looked up with the presenter's user id so the new_user flag goes
            // into both the success and the error events.
            params.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(bookReader.getUserId()).newUser));
            if (resultCode == 1001) {
                Logger2.info("Reader", "recharge buy welfare success!");
                // buyWelfareItem exists only on ReaderPresenter2; with any other presenter an
                // error event is logged instead.
                if (bookReader instanceof ReaderPresenter2) {
                    ((ReaderPresenter2) bookReader).buyWelfareItem();
                    StatsUtils.onEvent("welfare_recharge_success", "reader", params);
                } else {
                    Logger2.error("Reader", "onActivityResult: recharge but not CBookReader!" + bookReader);
                    params.put("error", "unknown");
                    StatsUtils.onEvent("welfare_recharge_error", "reader", params);
                }
            } else {
                Logger2.info("Reader", "recharge buy welfare fail!");
                params.put("error", String.valueOf(resultCode));
                StatsUtils.onEvent("welfare_recharge_error", "reader", params);
            }
        } else if (requestCode == 3004) {
            HashMap<String, String> params = new HashMap<>();
            if (resultCode == 1001) {
                bookReader.onStopReading();
                Logger2.info("Reader", "recharge new welfare success!");
                StatsUtils.onEvent("welfare_new_recharge_success", "reader", params);
            } else {
                Logger2.info("Reader", "recharge new welfare fail!");
                params.put("error", String.valueOf(resultCode));
                StatsUtils.onEvent("welfare_new_recharge_error", "reader", params);
            }
        } else if (requestCode == 1000) {
            if (resultCode == 1001) {
                bookReader.onStopReading();
            }
        } else if (requestCode == 3005) {
            // The next hideSystemUi call keeps the navigation bar visible for one second before
            // hiding it.
            pendingDelay = 1000;
        } else if (requestCode == 3006) {
            // The screen is kept on only when the result code is 1001; any other result turns it
            // off.
            bookReader.setKeepScreenOn(resultCode == 1001);
        } else if (requestCode == 3007) {
            if (resultCode == 1001) {
                if (bookReader instanceof ReaderPresenter2) {
                    ((ReaderPresenter2) bookReader).onRecommendDiscountCharged();
                } else {
                    Log.e("Reader", "onActivityResult: onChapterPurchased but not CBookReader.");
                }
            } else {
                Logger2.info("Reader", "onActivityResult: buy recommend discount fail");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The reader view handles keys first; unhandled keys go to the default activity handling.
        if (readerView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (readerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no pending delay the bar is hidden at once. Otherwise the bar is shown, a single hide
     * task is posted after pendingDelay milliseconds, and the delay is reset to 0, so only the
     * first hide after result 3005 is postponed.
     */
    public void hideSystemUi() {
        if (pendingDelay == 0) {
            NavigationBarUtil.hideNavigationBar(this);
            bookReader.onSystemUiHidden();
        } else {
            NavigationBarUtil.showNavigationBar(this);
            if (delayedHideTask == null) {
                delayedHideTask = new Runnable() {
                    @Override
                    public void run() {
                        NavigationBarUtil.hideNavigationBar(ReaderActivity.this);
                        bookReader.onSystemUiHidden();
                    }
                };
            }
            uiHandler.postDelayed(delayedHideTask, pendingDelay);
            pendingDelay = 0;
        }
    }

    public void showSystemUi() {
        // A pending delayed hide is cancelled so it cannot hide the bars just after they were
        // shown.
        if (delayedHideTask != null) {
            uiHandler.removeCallbacks(delayedHideTask);
        }
        NavigationBarUtil.showNavigationBar(this);
        bookReader.onSystemUiShown();
    }

    /**
     * Reads the state from the menu view itself rather than a separate flag.
     */
    public boolean isMenuShowing() {
        return menuView.isShowing();
    }

}
