/*
 * Decides which reader pages become ad pages, preloads one feed ad at a time, and paints or
 * overlays the ad on those pages; it also runs a bottom banner and a chapter-end rewarded-video
 * entrance. The page renderer calls shouldShowAd for each page. Non-chargeable books go through
 * checkInterstitialAd and chargeable ones through checkChapterEndAd; both either prefetch a
 * request whose view lands in mNextAdView, or hand out a view through getOrCreateAdView, which
 * caches views per line count in mAdViewCache. drawAdOnBitmap and showAdContainer use those cached
 * views, while touches forwarded from ReaderContainer through TouchGestureHandler hide the overlay
 * unless they fall in the ad area. Server calls run on io threads and report on the main thread
 * into shared fields, and every subscription goes into disposables, which destroy disposes.
 */
package com.lanrera.zxbook.reader.ad;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoLimiter;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoListener;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.ReaderAdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderContainer;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.TouchGestureHandler;
import com.lanrera.zxbook.reader.config.PageAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DarkTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.render.HeaderPainter;
import com.lanrera.zxbook.reader.render.PageFooterPainter;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.render.RewardVideoEntrance;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 阅读页广告的帮助类
 */
public class ReaderAdHelper implements RewardVideoListener, ReaderContainer.OnDispatchTouchEventListener, TouchGestureHandler.GestureCallback {

    private static final String TAG = "ReaderAdHelper";

    /**
     * Presenter this helper calls back into to redraw pages, reload the book, read book info and
     * user id, and switch night mode when the banner is exposed.
     */
    private ReaderPresenter readerCallback;

    /**
     * Cast to ReaderActivity by isChapterEndMode, isFreeFeedMode and getReaderMode, so the
     * activity passed in must be a ReaderActivity.
     */
    private Activity mActivity;

    //广告布局中展示的按钮
    private RewardVideoEntrance rewardEntrance = new RewardVideoEntrance();
    //阅读页插屏广告间隔页数
    private int interstitialInterval = 2;
    //缓存广告view 提高效率
    private SparseArray<View> mAdViewCache = new SparseArray<>();

    /**
     * Keeps the exact listener instance registered for each ad view, so that removeLayoutListener
     * and clearLayoutListeners can unregister that same instance.
     */
    private Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();

    //已预加载广告的页码
    private Set<Integer> mPrefetchPageIndex = new HashSet<>();
    //预加载完成、待展示的广告view
    private View mNextAdView;
    //是否正在请求广告
    private boolean isRequestingAd;
    //没有广告时占位的空view
    private View mEmptyView;
    //免费模式最大展示广告次数
    private int mInterstitialAdBannerRemainingNum;
    //付费阅读页插屏广告章节间隔
    private int mInterstitialAdChapterInterval = 2;
    //免费模式广告章节间隔
    private int mInterstitialAdBannerChapterInterval = 2;
    //本地书籍最大展示广告次数
    private int mInterstitialAdMaxShowCount;
    //章末插屏广告最大展示次数
    private int mInterstitialAdChapterMaxShowCount;
    //当前已展示广告的次数
    private int mInterstitialAdShowCount = 0;
    //当前书籍最大展示广告次数
    private int mFeedAdMaxShowCount;
    /**
     * Latest feed ad request returned by AdLoader; the view built for it carries it as its tag. It
     * is released either by releaseStaleRequest before a new load or by releaseViewAdRequest,
     * which also nulls this field when it releases the same object.
     */
    private AdCallback mAdRequest;
    /**
     * Bottom banner request, or null when no banner is loaded; clearBottomAd and refreshBottomAd
     * release it before dropping it.
     */
    private AdCallback mBannerAdRequest;
    /**
     * Set on the banner's first exposure so that setNightMode and redrawPages run only once per
     * banner load; refreshBottomAd resets it to false.
     */
    private boolean mBottomAdVisible;
    /**
     * Overlay that showAdContainer fills with a live ad view; its first child's visible rectangle
     * is the tappable ad area. updateContainerRect and hideAdContainer read it without a null
     * check, so it must be set before touches arrive.
     */
    private ViewGroup mAdContainer;
    private ViewGroup mBottomContainer;
    //起始位置章节信息
    private int mStartChapterIndex;
    //缓存下章节定制广告的页面信息
    private Set<Integer> mNextShowingAdPageIndex = new HashSet<>();
    //上次翻页的位置
    private PageViewCallbacks lastPosition;
    //登录态
    private boolean isLoggedIn;
    /**
     * One-shot flag so the subsidy_book_first_page_index event is sent at most once per helper.
     */
    private boolean receivedStartTag;
    /**
     * Container whose dispatched touches are forwarded to touchHandler; set by
     * bindReaderContainer.
     */
    private ReaderContainer readerContainer;

    /**
     * Screen rectangle of the overlay's ad view, refreshed by updateContainerRect before each hit
     * test and set empty when the overlay has no child, so that isInAdArea rejects every point.
     */
    private Rect mViewRect = new Rect();
    /**
     * Turns raw touches into the onDown, onScroll and onTap callbacks of this class; released in
     * destroy.
     */
    private TouchGestureHandler touchHandler;
    //标题绘制
    private HeaderPainter textDrawer = new HeaderPainter();
    private PageFooterPainter pageDecorator = new PageFooterPainter();
    /**
     * Daily chapter-end reward state: takeCount is compared with the RATE limit and time feeds
     * isNewDay; refreshRewardStatus replaces the whole object with the server's copy.
     */
    private ReaderVideoRewardReceiveStatus chapterEndRewardVideoReceiveStatus;
    /**
     * Minimum chapter distance between entrance exposures; a value of 1 skips the distance checks
     * in canShowRewardEntrance.
     */
    private int chapterEndRewardVideoInterval;
    //章末激励视频入口曝光的章节
    private int chapterEndRewardVideoStartChapterIndex;
    //已观看章末激励视频的章节
    private LinkedList<Integer> rewardAdChapters = new LinkedList<>();
    //已预加载章末广告的章节
    private Set<Integer> prefetchChapters = new HashSet<>();
    /**
     * Collects every subscription started here; destroy disposes them so that late results no
     * longer touch this helper's fields.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    //免广告结束时间
    private long freeEndTime;
    //免广告剩余次数
    private int remainingFreeAds;

    /**
     * Reads all ad intervals and caps from ReaderAdConfig once, registers for reward-video
     * results, and starts three async fetches whose results reach the fields later on the main
     * thread. Until they arrive, isLoggedIn is false and freeEndTime and remainingFreeAds are
     * zero.
     */
    public ReaderAdHelper(Activity activity, ReaderPresenter readerCallback) {
        mActivity = activity;
        this.readerCallback = readerCallback;
        mEmptyView = new View(activity);

        touchHandler = new TouchGestureHandler(activity, this);

        // A configured page interval N becomes N + 1, so a value of 3 gives interstitialInterval 4
        // and ad pages at line counts 4, 8, 12; zero or a negative value keeps the default of 2.
        int intValue = ReaderAdConfig.READER_INTERVAL.getIntValue();
        if (intValue > 0) {
            interstitialInterval = ++intValue; //转换为getLineCount相对值
        }
        mInterstitialAdMaxShowCount = ReaderAdConfig.READER_MAX_COUNT.getIntValue();
        // A chapter interval of 0 becomes 1, so every chapter qualifies; a negative value keeps
        // the default of 2.
        int chapterInterval = ReaderAdConfig.READER_CHAPTER_INTERVAL.getIntValue();
        if (chapterInterval >= 0) {
            mInterstitialAdChapterInterval = chapterInterval + 1; //转换为getIndex相对值
        }
        mInterstitialAdChapterMaxShowCount = ReaderAdConfig.READER_CHAPTER_MAX_COUNT.getIntValue();
        int freeFeedInterval = ReaderAdConfig.READER_FREE_CHAPTER_INTERVAL.getIntValue();
        if (freeFeedInterval >= 0) {
            mInterstitialAdBannerChapterInterval = freeFeedInterval + 1; //转换为getIndex相对值
        }
        mInterstitialAdBannerRemainingNum = ReaderAdConfig.READER_FREE_CHAPTER_MAX_COUNT.getIntValue();
        // Makes onRewardVideoFinished receive results for every source; destroy removes this
        // listener.
        AdHelper.getInstance().addRewardVideoListener(this);

        chapterEndRewardVideoReceiveStatus = new ReaderVideoRewardReceiveStatus();

        String chapterEndRewardVideoTitle = ReaderAdConfig.TITLE.getValue();
        int chapterEndRewardVideoInterval = ReaderAdConfig.INTERVAL.getIntValue();
        Logger2.debug(TAG, "ReaderAdHelper: chapterEndRewardVideoTitle = " + chapterEndRewardVideoTitle + ", chapterEndRewardVideoInterval = " + chapterEndRewardVideoInterval);
        rewardEntrance.setText(chapterEndRewardVideoTitle);
        this.chapterEndRewardVideoInterval = chapterEndRewardVideoInterval;

        // refreshRewardStatus must run after chapterEndRewardVideoReceiveStatus is created,
        // because it reads that object's time stamp.
        refreshRewardStatus();
        prefetchFreeFeedInfo();
        prefetchLoginState();
    }

    /**
     * Chooses the cap that getOrCreateAdView compares with mInterstitialAdShowCount. Local books
     * are tested first, so a local book uses READER_MAX_COUNT even in subsidy mode; subsidy mode
     * comes next, then free mode with its remaining count, and a book in neither mode falls back
     * to the chapter cap.
     */
    private void updateMaxShowCount(BookModel2 bookModel2) {
        if (bookModel2 instanceof LocalBook) {
            mFeedAdMaxShowCount = mInterstitialAdMaxShowCount;
        } else if (isChapterEndMode()) {
            mFeedAdMaxShowCount = mInterstitialAdChapterMaxShowCount;
        } else if (isFreeFeedMode()) {
            mFeedAdMaxShowCount = mInterstitialAdBannerRemainingNum;
        } else {
            mFeedAdMaxShowCount = mInterstitialAdChapterMaxShowCount;
        }
    }

    /**
     * Reads the login state off the main thread and stores it for prefetchFeedAd, which treats a
     * logged-out user as eligible for the free-ad button; errors are only logged and leave the
     * previous value.
     */
    private void prefetchLoginState() {
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isLoggedIn) throws Exception {
                ReaderAdHelper.this.isLoggedIn = isLoggedIn;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.logError(TAG, throwable);
            }
        }));
    }

    /**
     * Loads the free-ad end time and remaining free-ad count from the server. prefetchFeedAd skips
     * all interstitial preloading while server time is at or before freeEndTime, and
     * remainingFreeAds feeds the free-ad button flag.
     */
    private void prefetchFreeFeedInfo() {
        ReaderVideoRewardService service = ApiClient.getInstance().getService(ReaderVideoRewardService.class);
        disposables.add(Observable.fromCallable((Callable<HttpResultBean>) service::getFreeFeedAdTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean>() {
                    @Override
                    public void accept(HttpResultBean httpResultBean) throws Exception {
                        // The payload is cast to FreeFeedAdGetBean; a failed cast or a null
                        // payload ends in the error consumer, which only logs.
                        FreeFeedAdGetBean value = (FreeFeedAdGetBean) httpResultBean.getValue();
                        freeEndTime = value.getEndTime();
                        remainingFreeAds = value.remaining;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError(TAG, throwable);
                    }
                })
        );
    }

    /**
     * The overlay must be set before any touch reaches onDown, onTap or onScroll.
     */
    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;

    }

    public void setBottomContainer(ViewGroup bottomContainer) {
        mBottomContainer = bottomContainer;
    }

    /**
     * Repaints the banner strip with the theme's ad background, then tells the live banner whether
     * a dark theme is active.
     */
    public void refreshBottomBackground() {
        if (mBottomContainer != null) {
            mBottomContainer.setBackgroundColor(ReadingConfig.getInstance().getThemeStyle().getAdBackgroundColor());
        }
        updateBottomBannerState();
    }

    /**
     * NightTheme and DarkTheme both count as night for the banner; nothing happens while no banner
     * request exists.
     */
    private void updateBottomBannerState() {
        if (mBannerAdRequest != null) {
            ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
            mBannerAdRequest.setTheme(themeStyle instanceof NightTheme || themeStyle instanceof DarkTheme);
        }
    }

    /**
     * After this call every touch dispatched to the container reaches onDispatchTouchEvent.
     */
    public void bindReaderContainer(ReaderContainer container) {
        readerContainer = container;
        readerContainer.setOnDispatchTouchEventListener(this);
    }

    /**
     * Drops all cached and prefetched ad views and the per-session chapter markers on resume. In
     * landscape the banner is removed; in portrait the strip is only made visible, and loading a
     * banner is left to refreshBottomAd.
     */
    public void onReaderResume() {
        clearViews();
        resetPageState();
        if (mBottomContainer != null) {
            if (ReadingConfig.getInstance().isReaderLandscape()) {
                clearBottomAd();
            } else {
                mBottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Releases the request of every cached view and of the pending mNextAdView, forgets which line
     * counts were prefetched, and unregisters layout listeners. Clearing isRequestingAd lets the
     * next page start a fresh prefetch. mNextShowingAdPageIndex and prefetchChapters are left
     * untouched.
     */
    public void clearViews() {
        Logger2.debug(TAG, "clearViews()");
        mPrefetchPageIndex.clear();
        for (int i = 0, size = mAdViewCache.size(); i < size; i++) {
            int key = mAdViewCache.keyAt(i);
            // Cached mEmptyView entries carry no AdCallback tag, so releaseViewAdRequest passes
            // over them.
            releaseViewAdRequest(mAdViewCache.get(key));
        }
        mAdViewCache.clear();
        clearLayoutListeners();
        releaseViewAdRequest(mNextAdView);
        mNextAdView = null;
        isRequestingAd = false;
    }

    /**
     * Releases the previous ad request before a new load replaces mAdRequest, but only if no
     * cached view carries it as its tag. A request whose view is still cached is released later by
     * releaseViewAdRequest or clearViews.
     */
    private void releaseStaleRequest() {
        if (mAdRequest == null) {
            return;
        }
        boolean isInView = false;
        for (int i = 0, size = mAdViewCache.size(); i < size; i++) {
            int key = mAdViewCache.keyAt(i);
            View view = mAdViewCache.get(key);
            if (view != null && view.getTag() == mAdRequest) {
                isInView = true;
            }
        }
        if (!isInView) {
            //防止释放弹出中广告
            Logger2.debug(TAG, "prefetchReaderInterstitialAdReal releaseViewAdRequest adRequest : " + mAdRequest);
            mAdRequest.release();
            mAdRequest = null;
        }
    }

    /**
     * Starts one feed ad load and returns at once while an earlier load is still outstanding. On
     * success the first created view is parked in mNextAdView with its request as tag, and
     * isRequestingAd stays true until getOrCreateAdView takes that view or clearViews runs. On
     * error the request is released and the flag cleared so that a later page can retry.
     */
    private void prefetchInterstitialAd(int pageIndex, PositionCode positionCode, boolean isVip, String title) {
        // The prefetch attempt is reported before the busy check, so skipped attempts are counted
        // too.
        StatsUtils.reportPrefetchAd(pageIndex, positionCode, isRequestingAd);
        if (isRequestingAd) {
            return;
        }
        releaseStaleRequest();
        FeedAdSlot adSlot = new FeedAdSlot();
        adSlot.setIndex(5000);
        adSlot.setTag("reader");
        adSlot.setActivity(mActivity);
        adSlot.setDelay(1);
        adSlot.setTotal(1);
        // The isVip flag goes to the slot's closed setting and, on exposure, decides whether the
        // show_feed_free_btn event is sent.
        adSlot.setClosed(isVip);
        adSlot.setLandscape(ReadingConfig.getInstance().isReaderLandscape());
        adSlot.setTitle(title);
        adSlot.setPositionCode(positionCode);
        adSlot.setListener(new FeedAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(AdCallback adRequest) {
            }

            @Override
            public void onAdViewCreated(List<View> viewList, AdCallback adRequest) {
                // An empty list leaves mNextAdView unchanged and isRequestingAd set, so no further
                // prefetch starts until getOrCreateAdView or clearViews clears the flag.
                if (viewList == null || viewList.isEmpty()) {
                    return;
                }
                // Only the first view is used; the tag links the view back to its request so that
                // releaseViewAdRequest can release it when the view is dropped.
                mNextAdView = viewList.get(0);
                mNextAdView.setTag(adRequest);
                Logger2.debug(TAG, "onAdRequestSuccess adRequest : " + adRequest);
            }

            @Override
            public void onAdRequestError(int code, String msg, AdCallback adRequest) {
                Logger2.debug(TAG, "onAdRequestError releaseViewAdRequest : " + adRequest);
                if (adRequest != null) {
                    adRequest.release();
                }
                isRequestingAd = false;
            }

            @Override
            public void onAdExposed() {
                // A single counter shared by all ad positions; every cap check here compares
                // against it, and nothing here resets it.
                mInterstitialAdShowCount++;
                if (isVip) {
                    StatsUtils.onEvent("show_feed_free_btn", "reader", null);
                }
            }

            @Override
            public void onAdFreeClicked() {
                // Checks login off the main thread: a logged-out user is sent to loginForReward,
                // otherwise a reward video starts with source free_feed, whose result returns
                // through onRewardVideoFinished to grantFreeFeed.
                disposables.add(UserManager.getInstance().isLoggedInAsync()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isLoggedIn) throws Exception {
                                if (!isLoggedIn) {
                                    loginForReward();
                                } else {
                                    RewardVideoActivity.start(mActivity, "free_feed", "reader", null);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.logError(TAG, throwable);
                            }
                        }));
                StatsUtils.onEvent("click_feed_free_btn", "reader", null);
            }

            @Override
            public void onAdClicked() {
            }
        });

        // The request object is stored before the busy flag is set, so releaseStaleRequest on the
        // next load can find it.
        mAdRequest = AdLoader.loadAd(adSlot);
        isRequestingAd = true;
        Logger2.debug(TAG, "prefetchAdReal AdRequest pageIndex : " + pageIndex + " request : " + mAdRequest);
    }

    /**
     * Logs the user in and only reports the outcome; a returned uid of -1 shows the failure toast.
     * No reward video is started afterwards.
     */
    private void loginForReward() {
        disposables.add(UserManager.getInstance().loginAndGetUserId(mActivity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long uid) throws Exception {
                        ToastUtil.showShortToast(uid == -1 ? "登录失败" : "登录成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError(TAG, throwable);
                    }
                })
        );
    }

    /**
     * 获取广告配置状态
     */
    public String getAdConfig() {
        return AdConfigManager.getInstance().getAdStatus();
    }

    /**
     * 根据状况判断是否显示广告
     *
     * @param bookModel2    书籍
     * @param startPosition 分页起始位置
     * @return 是否显示广告
     */
    public boolean shouldShowAd(BookModel2 bookModel2, PageViewCallbacks startPosition) {
        //没有书籍数据就不加载广告
        if (bookModel2 == null) {
            return false;
        }
        //上下翻页就不显示广告
        if (ReadingConfig.getInstance().getAnimation() == PageAnimation.UPDOWN) {
            return false;
        }
        if (ReadingConfig.getInstance().isSpeaking()) {
            return false;
        }
        if (ReadingConfig.getInstance().isAutoReading()) {
            return false;
        }

        // Must run before either check, because getOrCreateAdView reads mFeedAdMaxShowCount.
        updateMaxShowCount(bookModel2);

        int lineCount = startPosition.getLineCount();
        if (checkInterstitialAd(lineCount, bookModel2)) {
            return true;
        } else if (checkChapterEndAd(lineCount, bookModel2, startPosition)) {
            return true;
        }
        return false;
    }

    /**
     * Non-chargeable books get an ad page at every nonzero multiple of interstitialInterval: with
     * interval 4, line counts 4, 8 and 12 are ad pages. The result is true only when
     * getOrCreateAdView produces a real view. Every other page may prefetch.
     */
    private boolean checkInterstitialAd(int lineCount, BookModel2 bookModel2) {
        //付费书籍走章末广告逻辑
        if (bookModel2 instanceof ChargeableBook) {
            return false;
        }

        if (lineCount != 0 && lineCount % interstitialInterval == 0) {
            return getOrCreateAdView(lineCount) != null;
        }
        //预加载广告配置
        prefetchFeedAd(lineCount);
        return false;
    }

    /**
     * 预先获取广告
     *
     * @param lineCount 从章节首页0开始到章尾
     */
    private void prefetchFeedAd(int lineCount) {
        if (lineCount == 0) {
            return;
        }

        if (ServerTimeUtil.getServerTime() <= freeEndTime) {
            //免广告期间不预加载插屏广告
            return;
        }

        // Prefetches when lineCount % interval equals interval minus the prefetch distance P; with
        // interval 4 and P 1, line counts 3, 7 and 11 prefetch for the ad pages 4, 8 and 12.
        if (lineCount % interstitialInterval != interstitialInterval - (Config.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue())) {
            return;
        }

        // One prefetch per lineCount until clearViews empties the set.
        if (mPrefetchPageIndex.contains(lineCount)) {
            return;
        }

        // Compared with READER_MAX_COUNT directly, not with mFeedAdMaxShowCount.
        if (mInterstitialAdShowCount >= mInterstitialAdMaxShowCount) {
            Logger2.debug(TAG, "mInterstitialAdShowCount = "
                    + mInterstitialAdShowCount + ", mInterstitialAdMaxShowCount = " + mInterstitialAdMaxShowCount);
            return;
        }

        // The free-ad flag is on unless the build flag disables it, and then only when free ads
        // remain or the user is not logged in.
        boolean isVip = !BuildFlags.isFreeAdButtonDisabled && (remainingFreeAds > 0 || !isLoggedIn);

        prefetchInterstitialAd(lineCount, PositionCode.interstitial, isVip, ReaderAdConfig.FREE_AD_TIP.getValue());
        mPrefetchPageIndex.add(lineCount);
        // Records lineCount + P + 1, for example 3 + 1 + 1 = 5 with P 1.
        mNextShowingAdPageIndex.add(lineCount + (Config.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue()) + 1);
    }

    /**
     * Only chargeable books in subsidy or free mode reach the page checks. Subsidy mode wins when
     * both modes hold. A page for which isFirstPage is false may only prefetch; an ad view is
     * returned only for a line count recorded in mNextShowingAdPageIndex.
     */
    private boolean checkChapterEndAd(int lineCount, BookModel2 bookModel2, PageViewCallbacks startPosition) {
        boolean isChargeable = bookModel2 instanceof ChargeableBook;
        if (!isChargeable) {
            return false;
        }
        boolean isSubsidyMode = isChapterEndMode();
        boolean isFreeFeed = isFreeFeedMode();
        if (!isSubsidyMode && !isFreeFeed) {
            return false;
        }

        final PositionCode positionCode = isChapterEndMode() ? PositionCode.chapter_end_interstitial : isFreeFeed ? PositionCode.permanent_free_feed : PositionCode.interstitial;

        boolean hasNextPage = false;
        Chapter chapterByIndex = bookModel2.getCurrentChapter();
        if (chapterByIndex != null) {
            // When isFirstPage is false for the position, this page can only prefetch and never
            // shows an ad. An ad is shown only on a page recorded in mNextShowingAdPageIndex.
            hasNextPage = chapterByIndex.isFirstPage(startPosition.getPosition());
            List<PageInfo> pageInfoList = chapterByIndex.getPages();
            // One-based page number within the chapter.
            int pageIndex = chapterByIndex.getPageIndex(startPosition.getPosition()) + 1;
            int currentChapterIndex = chapterByIndex.getChapterIndex();
            int pageCount = pageInfoList.size();

            // Reported only for the chapter the session started in; is_last_three_page is true
            // when pageIndex >= pageCount - 2, so in a 10-page chapter it holds for pages 8, 9 and
            // 10.
            if (!receivedStartTag && currentChapterIndex == mStartChapterIndex) {
                Map<String, String> params = new HashMap<>();
                params.put("position", String.valueOf(pageIndex));
                params.put("chapter_size", String.valueOf(pageCount));
                params.put("is_last_three_page", String.valueOf(pageIndex >= pageCount - 2));
                StatsUtils.onEvent("subsidy_book_first_page_index", "reader", params);
                receivedStartTag = true;
            }

        }

        if (!hasNextPage) {
            //预加载章末插屏广告
            prefetchChapterAd(lineCount, startPosition, positionCode);
            return false;
        }

        //到了章节结束广告页了
        if (mNextShowingAdPageIndex.contains(lineCount)) {
            // Returns true only when a real view is cached or taken here; a cap hit or a missing
            // preload caches mEmptyView and yields false.
            return getOrCreateAdView(lineCount) != null;
        }

        return false;
    }

    /**
     * These three helpers cast mActivity to ReaderActivity; any other Activity throws
     * ClassCastException.
     */
    public boolean isChapterEndMode() {
        return ((ReaderActivity) mActivity).isSubsidyMode();
    }

    public boolean isFreeFeedMode() {
        return ((ReaderActivity) mActivity).isFreeMode();
    }

    public int getReaderMode() {
        return ((ReaderActivity) mActivity).getReadMode();
    }

    /**
     * 预先获取章末插屏广告
     */
    private void prefetchChapterAd(int lineCount, PageViewCallbacks startPosition, PositionCode positionCode) {
        if (lineCount == 0) {
            return;
        }

        Chapter currentChapter = startPosition.getChapter();
        if (currentChapter == null) {
            Logger2.debug(TAG,
                    "ReaderAdHelper --- prefetchReaderInterstitialAdOnline(): currentChapter == null return");
            return;
        }

        int chapterIndex = currentChapter.getChapterIndex();
        // At most one chapter-end prefetch per chapter for the helper's lifetime; neither
        // clearViews nor resetPageState clears prefetchChapters.
        if (prefetchChapters.contains(chapterIndex)) {
            return;
        }
        // Picks the chapter interval and exposure cap that match the position code chosen in
        // checkChapterEndAd.
        int intervalConfig;
        int maxShowConfig;
        if (positionCode == PositionCode.chapter_end_interstitial) {
            intervalConfig = mInterstitialAdChapterInterval;
            maxShowConfig = mInterstitialAdChapterMaxShowCount;
        } else if (positionCode == PositionCode.permanent_free_feed) {
            intervalConfig = mInterstitialAdBannerChapterInterval;
            maxShowConfig = mInterstitialAdBannerRemainingNum;
        } else {
            intervalConfig = mInterstitialAdChapterInterval;
            maxShowConfig = mInterstitialAdChapterMaxShowCount;
        }

        //按章节间隔展示
        if (mStartChapterIndex != 0 && (chapterIndex - mStartChapterIndex) % intervalConfig != 0) {
            return;
        }
        List<PageInfo> pageInfoList = currentChapter.getPages();
        int pageIndex = currentChapter.getPageIndex(startPosition.getPosition()) + 1;
        int pageCount = pageInfoList.size();

        if (pageCount == 0) {
            Logger2.debug(TAG,
                    "ReaderAdHelper --- prefetchReaderInterstitialAdOnline(): size == 0 return");
            return;
        }

        //章节末尾
        if (pageIndex % pageCount != (pageCount - (Config.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue()))) {
            return;
        }

        if (mPrefetchPageIndex.contains(lineCount)) {
            Logger2.debug(TAG,
                    "ReaderAdHelper --- prefetchReaderInterstitialAdOnline(): mPrefetchPageIndex.contains(pageIndex) return");
            return;
        }

        // The log text prints the chosen cap under the chapter-cap label, whichever position code
        // is active.
        if (mInterstitialAdShowCount >= maxShowConfig) {
            Logger2.debug(TAG, "mInterstitialAdChapterMaxShowCount = "
                    + maxShowConfig + ", mInterstitialAdMaxShowCount = " + mInterstitialAdMaxShowCount);
            return;
        }

        prefetchInterstitialAd(lineCount, positionCode, false, null);
        mPrefetchPageIndex.add(lineCount);
        // Records two line counts: with lineCount 20, P 1 and pageCount 10, these are 22 and 22 -
        // 10 - 1 = 11.
        int nextAdPageIndex = lineCount + (Config.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue()) + 1;
        mNextShowingAdPageIndex.add(nextAdPageIndex);
        mNextShowingAdPageIndex.add(nextAdPageIndex - pageCount - 1);
        prefetchChapters.add(chapterIndex);
    }

    /**
     * Returns the view cached for this line count, so repeated calls from shouldShowAd,
     * drawAdOnBitmap and showAdContainer share one view. On a miss it takes the pending
     * mNextAdView, registers a layout listener and trims the cache. A cached mEmptyView means this
     * page was already settled as having no ad, and null is returned without retrying until
     * clearViews.
     */
    private View getOrCreateAdView(int lineCount) {
        View view = mAdViewCache.get(lineCount);
        if (view == mEmptyView) {
            return null;
        }

        if (view != null) {
            return view;
        }

        if (mInterstitialAdShowCount >= mFeedAdMaxShowCount) {
            //超过最大展示就跳过广告
            Logger2.debug(TAG, "mInterstitialAdShowCount = "
                    + mInterstitialAdShowCount + ", mFeedAdMaxShowCount = " + mFeedAdMaxShowCount);
            // Caching the empty sentinel keeps later calls for this page from counting again or
            // taking a view meant for another page.
            mAdViewCache.put(lineCount, mEmptyView);
            return null;
        }

        View adView = mNextAdView;

        // Clearing isRequestingAd lets the next prefetch start. Until a view is taken here, the
        // request fails, or clearViews runs, prefetchInterstitialAd returns early.
        mNextAdView = null;
        isRequestingAd = false;

        if (adView == null) {
            mAdViewCache.put(lineCount, mEmptyView);
            return null;
        }

        mAdViewCache.put(lineCount, adView);
        // The listener redraws pages once the view has a real height, since a view that is not
        // laid out cannot yet be drawn into a page bitmap.
        addLayoutListener(adView);

        releaseDistantViews(lineCount);
        return adView;
    }

    /**
     * Keeps at most three entries: the current line count and the nearest keys below and above it.
     * With keys 4, 8, 12 and 16 and current 12, entries 8, 12 and 16 stay and 4 is released.
     * Empty-sentinel entries also take up slots.
     */
    private void releaseDistantViews(int curDistance) {
        final int size = mAdViewCache.size();
        if (size < 3) {
            return;
        }

        int preAdIndex = -1;
        int nextAdIndex = -1;

        for (int i = 0; i < size; i++) {
            int pageIndex = mAdViewCache.keyAt(i);
            if (pageIndex > curDistance) {
                if (nextAdIndex == -1) {
                    nextAdIndex = pageIndex;
                } else {
                    nextAdIndex = Math.min(nextAdIndex, pageIndex);
                }
            } else if (pageIndex < curDistance) {
                if (preAdIndex == -1) {
                    preAdIndex = pageIndex;
                } else {
                    preAdIndex = Math.max(preAdIndex, pageIndex);
                }
            }
        }

        // Walks backward because SparseArray.remove shifts the positions of later keys.
        for (int i = size - 1; i >= 0; i--) {
            int pageIndex = mAdViewCache.keyAt(i);
            if (pageIndex != curDistance && pageIndex != preAdIndex && pageIndex != nextAdIndex) {
                View adView = mAdViewCache.get(pageIndex);
                removeLayoutListener(adView);
                releaseViewAdRequest(adView);
                mAdViewCache.remove(pageIndex);
            }
        }
    }

    // 释放不需要的广告资源
    private void releaseViewAdRequest(View adView) {
        if (adView == null) {
            return;
        }
        AdCallback adRequest = null;
        if (adView.getTag() instanceof AdCallback) {
            adRequest = (AdCallback) adView.getTag();
            Logger2.debug(TAG, "releaseViewAdRequest adRequest : " + adRequest);
            adRequest.release();
            if (adRequest == mAdRequest) {
                mAdRequest = null;
            }
        }
    }

    /**
     * Reuses the stored listener for a view already seen, so that removal finds the same instance.
     */
    private void addLayoutListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener adViewLayoutListener = listeners.get(view);
        if (adViewLayoutListener == null) {
            adViewLayoutListener = new LayoutChangeListener(view);
            listeners.put(view, adViewLayoutListener);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(adViewLayoutListener);
    }

    /**
     * Does nothing for a view that has no stored listener.
     */
    private void removeLayoutListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener adViewLayoutListener = listeners.get(view);
        if (adViewLayoutListener == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(adViewLayoutListener);
        listeners.remove(view);
    }

    /**
     * On an ad page it consumes taps that land in the ad area or the reward-entrance strip.
     * Otherwise, if the entrance may show, it hit-tests the entrance; on ACTION_UP it logs a click
     * and opens the reward for the position's chapter, or -1 when there is no position. Calling
     * shouldShowAd here can also start a prefetch.
     */
    public boolean handleReaderTap(BookModel2 bookModel2, PageViewCallbacks pos, int state, float x, float y) {
        boolean shouldAd = shouldShowAd(bookModel2, pos);
        //广告区域拦截所有事件
        if (shouldAd) {
            updateContainerRect();
            boolean adHasTapped = isInAdArea((int) x, (int) y) || isInRewardEntranceArea((int) x, (int) y);
            return adHasTapped;
        } else if (canShowRewardEntrance(bookModel2, pos)) {
            boolean tapped = rewardEntrance.hitTest((int) x, (int) y);
            if (tapped && state == MotionEvent.ACTION_UP) {
                StatsUtils.logEvent("chapter_end_reward_video_entrance_click", "reader", buildStatParams());
                ReadPosition position = pos.getPosition();
                showChapterEndReward(position != null ? bookModel2.getChapterIndex(position.chapterId) : -1);
            }
            return tapped;
        }
        //如果不是广告就由阅读页处理其他点击逻辑
        return false;
    }

    private boolean isInAdArea(int x, int y) {
        // The bottom 72 dp of the ad view are not part of the tappable ad area; with a rectangle
        // from 200 to 1400 at 3 px per dp, taps count only for y from 200 up to 1184.
        int bottom = mViewRect.bottom - ScreenUtil.dpToPx(mActivity, 72.0F);
        //超出广告的区域点击无效
        return mViewRect.left < mViewRect.right && mViewRect.top < mViewRect.bottom
                && x >= mViewRect.left && x < mViewRect.right && y >= mViewRect.top && y < bottom;
    }

    private boolean isInRewardEntranceArea(int x, int y) {
        // The entrance strip is the bottom 32 dp of the ad view, 180 dp wide and centred; across 0
        // to 1080 at 3 px per dp it spans x from 270 to 810.
        int bottom = mViewRect.bottom - ScreenUtil.dpToPx(mActivity, 32.0F);
        //超出广告的区域点击无效
        int left = (mViewRect.left + mViewRect.right - ScreenUtil.dpToPx(mActivity, 180)) / 2;
        int right = (mViewRect.left + mViewRect.right + ScreenUtil.dpToPx(mActivity, 180)) / 2;
        return x >= left && x < right && y >= bottom && y < mViewRect.bottom;
    }

    @NonNull
    private Map<String, String> buildStatParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(getReaderMode()));
        return params;
    }

    /**
     * 返回前台时通知底部广告
     */
    public void resumeBottomAd() {
        if (mBannerAdRequest != null) {
            mBannerAdRequest.onResume();
        }

    }

    /**
     * 离开前台时通知底部广告
     */
    public void pauseBottomAd() {
        if (mBannerAdRequest != null) {
            mBannerAdRequest.onPause();
        }
    }

    /**
     * 绘制插屏广告在bitmap上
     *
     * @param bitmap        直接在bitmap上布局
     * @param startPosition 关键信息
     */
    public void drawAdOnBitmap(Bitmap bitmap, PageViewCallbacks startPosition) {
        View adView = getOrCreateAdView(startPosition.getLineCount());
        if (adView == null) {
            Logger2.error(TAG, "drawReaderInterstitialAd: adView == null");
            return;
        }
        adView.setDrawingCacheEnabled(true);
        adView.buildDrawingCache();
        Bitmap adBitmap = adView.getDrawingCache();
        if (adBitmap == null) {
            Logger2.error(TAG, "drawReaderInterstitialAd: adBitmap == null");
            return;
        }

        int bitmapWidth = adBitmap.getWidth();
        int bitmapHeight = adBitmap.getHeight();
        int bitmapCacheWidth = bitmap.getWidth();
        int bitmapCacheHeight = bitmap.getHeight();
        Rect adPageBitmapRect = new Rect();
        int left = (bitmapCacheWidth - bitmapWidth) / 2;
        adPageBitmapRect.left = left;
        adPageBitmapRect.right = left + bitmapWidth;
        int top = (bitmapCacheHeight - bitmapHeight) / 2;
        adPageBitmapRect.top = top;
        adPageBitmapRect.bottom = top + bitmapHeight;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(adBitmap, null, adPageBitmapRect, null);
        paintPageText(startPosition, canvas);
    }

    /**
     * Paints the header and footer on an ad page; it returns quietly when the position, book or
     * chapter is missing.
     */
    private void paintPageText(PageViewCallbacks position, Canvas canvas) {
        ReadPosition readPosition = position.getPosition();
        if (readPosition == null) {
            //有概率会为空
            Logger2.debug(TAG, "paint: mStartPosition == null");
            return;
        }
        BookModel2 book = readerCallback.getBookInfo();

        if (book == null) {
            //有概率会为空
            Logger2.debug(TAG, "drawReaderInterstitialAd: ");
            return;
        }
        Chapter chapter = book.getChapterById(readPosition.chapterId);
        if (chapter == null) {
            Logger2.debug(TAG, "paint: chapter == null");
            return;
        }

        // A paragraphIndex of Integer.MAX_VALUE is replaced by the position of the chapter's last
        // page before the title is chosen.
        if (readPosition.paragraphIndex == Integer.MAX_VALUE) {
            readPosition = chapter.getPosition(chapter.getPages().size() - 1);
            if (readPosition == null) {
                Logger2.debug(TAG, "paint: pageStartPosition == null");
                return;
            }
        }
        boolean endOfChapter = chapter.isFirstPage(readPosition);
        // Book title when isFirstPage is true for the position, otherwise the chapter title.
        String title = endOfChapter ? book.getPath() : chapter.getTitle();
        textDrawer.drawHeader(canvas, title);
        pageDecorator.draw(canvas);
    }

    /**
     * 阅读页底部固定广告
     */
    @MainThread
    public void refreshBottomAd() {
        if (mBottomContainer != null && isFreeFeedMode() && !ReadingConfig.getInstance().isReaderLandscape()) {
            if (mBottomContainer.getChildCount() > 0) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                return;
            }
            if (mBannerAdRequest != null) {
                Logger2.debug(TAG, "mBottomAdRequest != null");
                mBannerAdRequest.release();
                mBannerAdRequest = null;
            }
            mBottomContainer.removeAllViews();
            mBottomContainer.setBackgroundColor(ReadingConfig.getInstance().getThemeStyle().getAdBackgroundColor());
            mBottomAdVisible = false;
            BannerAd bannerAd = new BannerAd();
            bannerAd.setActivity(mActivity);
            bannerAd.setPositionCode(PositionCode.reader_bottom_banner);
            bannerAd.setTag("reader");
            bannerAd.setLandscape(false);
            bannerAd.setMaxCount(1);
            ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
            bannerAd.setNightTheme(themeStyle instanceof NightTheme || themeStyle instanceof DarkTheme);
            // The configured bottom interval is passed through as the banner's position value.
            bannerAd.setPosition(ReaderAdConfig.READER_BOTTOM_INTERVAL.getIntValue());
            bannerAd.setContainer(mBottomContainer);
            bannerAd.setListener(new InteractionAdCallback() {
                @Override
                public void onRenderFail() {
                    Logger2.debug(TAG,
                            "bottom ad onRenderFail");
                    clearBottomAd();
                }

                @Override
                public void onAdExposed() {
                    if (mBottomContainer != null && !mBottomAdVisible && readerCallback != null) {
                        readerCallback.setNightMode(true);
                        readerCallback.redrawPages();
                        mBottomAdVisible = true;
                    }
                }

                @Override
                public void onCloseClick() {
                    clearBottomAd();
                }

                @Override
                public void onAdRequest() {
                }

                @Override
                public void onAdRequestSuccess(AdCallback adRequest) {
                }

                @Override
                public void onAdRequestError(int code, String msg, AdCallback adRequest) {
                    Logger2.debug(TAG,
                            "bottom onAdRequestError code : " + code + " msg : " + msg);
                    clearBottomAd();
                }

                @Override
                public void onAdClicked() {

                }
            });
            mBannerAdRequest = AdLoader.loadAd(bannerAd);
        } else {
            clearBottomAd();
        }
    }

    /**
     * The work goes through ThreadUtil.runOnUiThread, and both the container and mBannerAdRequest
     * are read when it runs, not at the time of the call.
     */
    private void clearBottomAd() {
        ThreadUtil.runOnUiThread(() -> {
            if (mBottomContainer != null) {
                mBottomContainer.removeAllViews();
            }
            if (mBannerAdRequest != null) {
                mBannerAdRequest.release();
                mBannerAdRequest = null;
            }
        });
    }

    /**
     * Places the ad view for the given line count, centred, into the overlay when the overlay is
     * empty, then resumes its request; an overlay that already holds a view is kept. With
     * forceLogicAd the pages are redrawn even when nothing was added.
     */
    public void showAdContainer(int selectionPageCount, boolean forceLogicAd) {
        if (mAdContainer == null) {
            Logger2.error(TAG, "showReaderAdContainer: mAdContainer == null");
            return;
        }

        if (mAdContainer.getChildCount() == 0) {
            View adView = getOrCreateAdView(selectionPageCount);
            if (adView == null) {
                Logger2.error(TAG, "showReaderAdContainer: adView == null");
                return;
            }

            if (adView.getParent() == mAdContainer) {
                Logger2.debug(TAG, "ad has parent return");
            } else {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                mAdContainer.addView(adView, layoutParams);
            }
            AdCallback adRequest;
            if (adView.getTag() instanceof AdCallback) {
                adRequest = (AdCallback) adView.getTag();
                adRequest.onResume();
                Logger2.debug(TAG, "showReaderAdContainer getAdRequest : " + adRequest
                        + " index : " + selectionPageCount);
            }
        }

        if (forceLogicAd) {
            readerCallback.redrawPages();
        }
    }

    /**
     * 当点击其他区域后，而广告视图层级在最顶层就会拦截所有事件，所以广告要么强制关闭，要么只拦截点击区域
     */
    public void hideAdContainer() {
        if (mAdContainer.getChildCount() > 0) {
            mAdContainer.removeAllViews();
        }
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        // Every dispatched touch is fed to the gesture handler, which calls back into onDown,
        // onScroll and onTap below.
        touchHandler.onTouch(readerContainer, ev);
    }

    @Override
    public boolean onDown(PointF initialPoint) {
        updateContainerRect();
        boolean adHasTapped = isInAdArea((int) initialPoint.x, (int) initialPoint.y) || isInRewardEntranceArea((int) initialPoint.x, (int) initialPoint.y);
        if (!adHasTapped) {
            hideAdContainer();
        }
        //false代表不拦截下一个事件
        return false;
    }

    @Override
    public void onFling(PointF startPoint, PointF endPoint, float distanceX, float distanceY, boolean isHorizontal) {

    }

    /**
     * Uses only the overlay's first child; an empty overlay yields an empty rectangle, which makes
     * isInAdArea false.
     */
    private void updateContainerRect() {
        if (mAdContainer.getChildCount() == 0) {
            mViewRect.setEmpty();
        } else {
            View childAt = mAdContainer.getChildAt(0);
            childAt.getGlobalVisibleRect(mViewRect);
        }
    }

    @Override
    public void onScroll(PointF startPoint, PointF toPoint, boolean isHorizontal) {
        hideAdContainer();
    }

    @Override
    public void onTap(PointF initialPoint, boolean isLongPress) {
        updateContainerRect();
        boolean adHasTapped = isInAdArea((int) initialPoint.x, (int) initialPoint.y) || isInRewardEntranceArea((int) initialPoint.x, (int) initialPoint.y);
        if (!adHasTapped) {
            hideAdContainer();
        }
    }

    @Override
    public void onLongPress(PointF initialPoint) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * 更新广告区域并隐藏广告容器
     */
    public void resetAdState() {
        updateContainerRect();
        hideAdContainer();
    }

    /**
     * Unregisters the reward listener and disposes subscriptions so that pending server results no
     * longer reach this helper, after releasing cached ad requests and layout listeners. The
     * banner removal is queued through clearBottomAd before the container reference is dropped.
     */
    public void destroy() {
        touchHandler.release();
        clearViews();
        mEmptyView = null;
        AdHelper.getInstance().removeRewardVideoListener(this);
        clearLayoutListeners();
        disposables.dispose();

        clearBottomAd();
        mBottomContainer = null;
    }

    /**
     * Unregisters every stored layout listener and forgets them all; clearViews and destroy both
     * call it.
     */
    private void clearLayoutListeners() {
        for (Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> entry : listeners.entrySet()) {
            View view = entry.getKey();
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = entry.getValue();
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        listeners.clear();
    }

    /**
     * Decides whether the chapter-end reward entrance may appear on this page. A logged-in user
     * must not be VIP and must have userLabel 1, and those users also trigger refreshes of user
     * info and the daily status. Then config, the daily limit, the ad rule, book type, scroll
     * state, reading mode, position and chapter checks must all pass. Chapter spacing comes last,
     * followed by the page-index check.
     */
    public boolean canShowRewardEntrance(BookModel2 bookModel2, PageViewCallbacks pos) {
        long longUid = readerCallback.getUserId();
        // A user id of -1 skips the VIP and label checks and goes straight to the shared checks.
        if (longUid != -1) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo(longUid);
            if (userInfo.vip) {
                return false;
            }

            if (userInfo.userLabel != 1) {
                return false;
            }

            UserManager.getInstance().refreshUserInfo(longUid);
            // Contacts the server only on a new calendar day; otherwise it returns at once.
            refreshRewardStatus();
        }
        if (!ChapterEndRewardVideoConfig.VALID.getBooleanValue()) {
            return false;
        }
        // takeCount is the number of rewards claimed today, compared with the configured daily
        // RATE.
        if (chapterEndRewardVideoReceiveStatus.takeCount >= ChapterEndRewardVideoConfig.RATE.getIntValue()) {
            return false;
        }
        AdRuleConfig adRuleConfig = AdConfigManager.getInstance().getAdRuleConfig(PositionCode.chapter_end);
        if (adRuleConfig == null || adRuleConfig.adGroups == null || adRuleConfig.adGroups.isEmpty()) {
            return false;
        }
        if (bookModel2 == null) {
            return false;
        }
        if (bookModel2 instanceof LocalBook) {
            return false;
        }
        if (!pos.isScrolling()) {
            return false;
        }
        if (ReadingConfig.getInstance().getAnimation() == PageAnimation.UPDOWN) {
            return false;
        }
        if (ReadingConfig.getInstance().isSpeaking()) {
            return false;
        }
        if (ReadingConfig.getInstance().isAutoReading()) {
            return false;
        }
        ReadPosition position = pos.getPosition();
        if (position == null) {
            return false;
        }
        int chapterIndex = bookModel2.getChapterIndex(position.chapterId);

        // A chapter whose reward video was started stays excluded until rollbackRewardCount
        // removes it or resetPageState clears the list.
        if (rewardAdChapters.contains(chapterIndex)) {
            return false;
        }
        Chapter chapterByIndex = bookModel2.getChapterByIndex(chapterIndex);
        // The entrance is not offered on the page that starts a chapter.
        if (chapterByIndex != null && chapterByIndex.getStartPosition().equals(position)) {
            return false;
        }

        if (chapterEndRewardVideoInterval == 1) {

        } else if (chapterEndRewardVideoStartChapterIndex != 0) {
            if (chapterEndRewardVideoStartChapterIndex == mStartChapterIndex) {
                return false;
            }
            if (chapterEndRewardVideoStartChapterIndex == chapterIndex) {
                return true;
            }
            int abs = Math.abs(chapterIndex - chapterEndRewardVideoStartChapterIndex);
            if (abs < chapterEndRewardVideoInterval) {
                return false;
            }
        } else {
            //入口还没展示过
            if (mStartChapterIndex == 0) {
                // Before any exposure the start chapter must be known and differ from this
                // chapter, at least interval - 1 away: with interval 3 and start chapter 10,
                // chapter 12 is the first allowed.
                return false;
            }
            if (mStartChapterIndex == chapterIndex) {
                return false;
            }
            int abs = Math.abs(chapterIndex - mStartChapterIndex);
            if (abs < (chapterEndRewardVideoInterval - 1)) {
                return false;
            }
        }
        // The page index reported by pos must exceed rewardEntrance.getHeight().
        if (pos.getPageIndex() <= rewardEntrance.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Clears the start chapter and exposure markers so that onPageChanged captures them afresh;
     * prefetchChapters and the exposure counter are kept.
     */
    public void resetPageState() {
        mStartChapterIndex = 0;
        chapterEndRewardVideoStartChapterIndex = 0;
        rewardAdChapters.clear();
        mNextShowingAdPageIndex.clear();
    }

    /**
     * The entrance draws itself at its own stored bounds on top of the page bitmap.
     */
    public void drawRewardEntrance(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        rewardEntrance.draw(canvas);
    }

    /**
     * Records the session's start chapter from the first page with a position; while that index is
     * 0 it is read again on every call. For each new, non-empty position it logs an entrance
     * exposure when canShowRewardEntrance allows one and remembers that chapter as the exposure
     * point for spacing.
     */
    public void onPageChanged(BookModel2 book, PageViewCallbacks position) {
        // book 是null的时候不响应
        if (book == null || position == null) {
            return;
        }
        ReadPosition position1 = position.getPosition();
        if (position1 == null) {
            return;
        }
        if (mStartChapterIndex == 0) {
            mStartChapterIndex = book.getChapterIndex(position1.chapterId);
        }
        // lastPosition is compared with equals, so a page reported again with an equal position is
        // not counted twice.
        if (!position.equals(lastPosition)) {
            if (!position.isEmpty()) {
                lastPosition = position;
                if (canShowRewardEntrance(book, position)) {
                    StatsUtils.onEvent("chapter_end_reward_video_entrance_exposed", "reader", buildStatParams());
                    chapterEndRewardVideoStartChapterIndex = book.getChapterIndex(position1.chapterId);
                }
            }
        }
    }

    /**
     * Stops when offline or when the reward limiter is in cooldown. A logged-in user goes straight
     * to the reward video and the chapter is recorded; otherwise login is requested, and a
     * successful login reloads the book.
     */
    private void showChapterEndReward(int index) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtil.showShortToast(R.string.please_check_network);
            return;
        }
        if (RewardVideoLimiter.getInstance().checkCooldown(true)) {
            return;
        }
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return UserManager.getInstance().isLoggedIn();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function) (Function<Boolean, ObservableSource>) isLoggedIn -> {
                    if (isLoggedIn) {
                        RewardVideoActivity.start(mActivity, "chapter_end", "reader", null);
                        // Recorded before the result is known; onChapterEndRewardFinished removes
                        // it again through rollbackRewardCount when no reward is granted.
                        rewardAdChapters.addLast(index);
                        // Emitting false keeps doOnNext from reloading the book on the video path.
                        return Observable.just(Boolean.valueOf(false));
                    }
                    return UserManager.getInstance().loginForAction(mActivity, null);
                })
                .doOnNext((Consumer<Boolean>) isLogin -> {
                    if (isLogin) {
                        readerCallback.reloadBook();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object ignored) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError(TAG, throwable);
                    }
                }));
    }

    /**
     * Routes results by source string; unknown sources and results without a source are ignored.
     */
    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean hasRewarded, boolean hasError) {
        Logger2.debug(TAG, "onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "], finish = [" + hasRewarded + "], error = [" + hasError + "]");
        if (awardInfo == null || awardInfo.source == null) {
            return;
        }
        if (awardInfo.source.equals("chapter_end")) {
            onChapterEndRewardFinished(hasRewarded);
        } else if (awardInfo.source.equals("gain_read_time")) {
            onRewardAwarded(awardInfo);
        } else if (awardInfo.source.equals("free_feed")) {
            grantFreeFeed(hasRewarded);
        }
    }

    /**
     * Only a granted reward asks the server to add free-ad time. On success it removes the overlay
     * and cached ads and sets a local end time of now plus the granted minutes, so 30 minutes adds
     * 1,800,000 ms. It then redraws and refetches the server's values to replace the local
     * estimate.
     */
    private void grantFreeFeed(boolean hasRewarded) {
        if (!hasRewarded) {
            return;
        }
        ReaderVideoRewardService service = ApiClient.getInstance().getService(ReaderVideoRewardService.class);
        disposables.add(Observable.fromCallable((Callable<HttpResultBean>) service::addFreeFeedAdTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean>() {
                    @Override
                    public void accept(HttpResultBean httpResultBean) throws Exception {
                        FreeFeedAdAddBean bean = (FreeFeedAdAddBean) httpResultBean.getValue();
                        if (bean.result) {
                            hideAdContainer();
                            ToastUtil.showShortToast(String.format(Locale.CHINA, "已免%d分钟广告", bean.min));
                            clearViews();
                            //更新本地广告时间
                            freeEndTime = ServerTimeUtil.getServerTime() + bean.min * 60 * 1000;
                            readerCallback.redrawPages();
                            prefetchFreeFeedInfo();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError(TAG, throwable);
                    }
                })
        );
    }

    @NonNull
    private ReaderVideoRewardReceiveResult receiveReward(String source) throws Exception {
        HttpResultBean<ReaderVideoRewardReceiveResult> httpResultBean = ApiClient.getInstance().getService(ReaderVideoRewardService.class)
                .receive(source);
        if (!httpResultBean.isSuccess() || httpResultBean.getValue() == null) {
            throw new Exception(httpResultBean.getMessage());
        }
        ReaderVideoRewardReceiveResult result = httpResultBean.getValue();
        result.uid = UserManager.getInstance().getCurrentUserId();
        return result;
    }

    /**
     * Without a reward the chapter recorded in showChapterEndReward is removed so that the
     * entrance can show again. With a reward the server claim runs off the main thread. Success
     * increments today's takeCount, which can hide the entrance once RATE is reached, updates
     * cached coins and reports; a refused or failed claim rolls the chapter back instead.
     */
    private void onChapterEndRewardFinished(boolean hasRewarded) {
        if (!hasRewarded) {
            rollbackRewardCount();
            readerCallback.redrawPages();
            return;
        }
        disposables.add(Observable.fromCallable(new Callable<ReaderVideoRewardReceiveResult>() {
            @Override
            public ReaderVideoRewardReceiveResult call() throws Exception {
                return receiveReward("chapter_end");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReaderVideoRewardReceiveResult>() {
                    @Override
                    public void accept(ReaderVideoRewardReceiveResult result) throws Exception {
                        if (result.result) {
                            chapterEndRewardVideoReceiveStatus.takeCount++;
                            readerCallback.redrawPages();
                            ToastUtil.showShortToast(ResourceUtil.getFormattedString(R.string.reward_success_tips, ChapterEndRewardVideoConfig.CREDITS.getIntValue(), ChapterEndRewardVideoConfig.EXPIRE_DAYS.getIntValue()));

                            //更新硬币缓存
                            PurchaseManager.getInstance().updateCachedCoins(result.totalAmount, result.uid);
                            StatsUtils.reportRewardSuccess(result.uid, ChapterEndRewardVideoConfig.CREDITS.getIntValue(), "chapter_end");
                        } else {
                            ToastUtil.showShortToast(result.message);
                            Logger2.error(TAG, "reward error: " + result.message);
                            rollbackRewardCount();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        Logger2.error(TAG, "reward error", error);
                        rollbackRewardCount();
                    }
                }));
    }

    /**
     * LinkedList.removeLast throws NoSuchElementException on an empty list; that case is caught
     * and logged.
     */
    private void rollbackRewardCount() {
        try {
            rewardAdChapters.removeLast();
        } catch (Exception error) {
            Logger2.logError(TAG, error);
        }
    }

    /**
     * Reloads the book only when the reward was received; the result is logged as a stat either
     * way.
     */
    private void onRewardAwarded(RewardVideoAwardInfo awardInfo) {
        boolean hasReceive = awardInfo.hasReceive;
        if (hasReceive) {
            readerCallback.reloadBook();
        }

        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(hasReceive));
        StatsUtils.onEvent("reader_ad_award_result", "reader", params);
    }


    /**
     * Queries the server at most once per calendar day. The time stamp is set before the request
     * so that later calls on the same day return early. Success replaces the status and stamps it
     * again; an error resets the stamp to 0, so the next call retries.
     */
    private void refreshRewardStatus() {
        if (!isNewDay(chapterEndRewardVideoReceiveStatus.time)) {
            return;
        }
        chapterEndRewardVideoReceiveStatus.time = System.currentTimeMillis();
        disposables.add(Observable.fromCallable(new Callable<ReaderVideoRewardReceiveStatus>() {
            @Override
            public ReaderVideoRewardReceiveStatus call() throws Exception {
                HttpResultBean<ReaderVideoRewardReceiveStatus> httpResultBean = ApiClient.getInstance().getService(ReaderVideoRewardService.class)
                        .receiveStatus("chapter_end");
                if (httpResultBean.isSuccess()) {
                    return httpResultBean.getValue();
                } else {
                    throw new Exception(httpResultBean.getMessage());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReaderVideoRewardReceiveStatus>() {
                    @Override
                    public void accept(ReaderVideoRewardReceiveStatus status) throws Exception {
                        Logger2.debug(TAG, "updateRewardVideoReceiveStatus success: chapterEndRewardVideoReceiveStatus = " + status);
                        chapterEndRewardVideoReceiveStatus = status;
                        chapterEndRewardVideoReceiveStatus.time = System.currentTimeMillis();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        Logger2.error(TAG, "updateRewardVideoReceiveStatus error", error);
                        chapterEndRewardVideoReceiveStatus.time = 0;
                    }
                }));
    }

    /**
     * A time of 0 always counts as a new day. Otherwise the calendar days (year and day of year) of
     * both times are compared, in the default time zone.
     */
    private boolean isNewDay(long time) {
        if (time == 0) {
            return true;
        }
        GregorianCalendar oldTime = new GregorianCalendar();
        oldTime.setTimeInMillis(time);
        int oldDay = oldTime.get(Calendar.DAY_OF_YEAR);
        GregorianCalendar currentTime = new GregorianCalendar();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        int currentDay = currentTime.get(Calendar.DAY_OF_YEAR);
        // Comparing the year as well catches the same day of year in different years, such as the
        // 10th day of two consecutive years.
        return oldDay != currentDay || oldTime.get(Calendar.YEAR) != currentTime.get(Calendar.YEAR);
    }

    /**
     * Waits until the ad view is taller than 10 px, then unregisters itself and redraws the pages
     * so that drawAdOnBitmap can render the laid-out view; shorter layout passes are ignored.
     */
    private class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;

        LayoutChangeListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            //广告布局完成后移除监听并刷新阅读页
            if (view.getHeight() > 10) {
                removeLayoutListener(view);
                readerCallback.redrawPages();
            }
        }
    }
}
