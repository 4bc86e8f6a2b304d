/*
 * Shows the first chapter of a book split into text blocks with feed ad views placed between them,
 * and times how long the user stays to decide whether the reading task was finished. start packs
 * the arguments for TitleActivity, and onCreate reads them back and parses the ad offsets.
 * loadData wires a debounced scroll-state stream to CountdownHandler and requests ads through
 * loadAdItems. When ad views arrive, loadChapterItems builds the list on an io thread with
 * buildChapterItems and findBreakPoints, then shows it on the main thread and starts the timer.
 * onDestroy reports 1 if the task finished and 2 otherwise.
 */
package com.lanrera.zxbook.ad.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.hybrid.event.HybridEventBus;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 阅读任务fragment
 */
public class AdTaskFragment extends RecyclerFragment {
    /**
     * Emitter captured when loadData subscribes; the scroll listener pushes into it, so loadData
     * must have run before the list reports a scroll state change.
     */
    ObservableEmitter<Boolean> scrollState;
    private AdTaskInfo taskInfo;
    /**
     * Id of the second catalog chapter, set by buildChapterItems; it stays 0 until a catalog with
     * at least two chapters is read.
     */
    private long nextChapterId;
    /**
     * Set once, when the user reaches the bottom after enough stay time; onDestroy picks the
     * reported state from it.
     */
    private boolean taskFinished;
    /**
     * Character offsets from taskInfo.adPosition; its size is also passed to the ad slot's
     * setDelay.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * Created in onCreate with perStayTime as its tick limit for counting mode.
     */
    private CountdownHandler timerHandler;
    /**
     * Returned by AdLoader.loadAd; it gets onResume and onPause forwarded and is released in
     * onDestroy.
     */
    private AdCallback adLoader;
    private String key;
    private int adType;
    private AdRuleConfig ruleConfig;
    /**
     * Raised by one on every handler tick in either mode and compared with taskInfo.totalStayTime.
     */
    private int stayedSeconds;

    /**
     * Keys written here are read back in onCreate ("key", "adType", "task", "rules"); the title
     * extra is only added for a non-null taskInfo, but the task extra is put either way.
     */
    public static void start(Context context, String key, int adType, AdTaskInfo taskInfo, AdRuleConfig ruleConfig) {
        Intent intent = new Intent(context, TitleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putInt("adType", adType);
        bundle.putString("rules", JsonUtil.toJson(ruleConfig));
        bundle.putString("type", "read_task");
        if (taskInfo != null) {
            bundle.putString("title", taskInfo.title);
        }
        bundle.putBoolean("title_left", true);
        bundle.putSerializable("task", taskInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.read_task_fragment_recycler_view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        StatsUtils.pageExposedWithoutProps("read_chapter_ad");
        setRefreshEnabled(false);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle sends true (counting mode) and dragging sends false (staying mode);
                // settling sends nothing, so the last value stands.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState.onNext(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollState.onNext(false);
                }
                // canScrollVertically(1) is false once the list cannot move further down.
                if (!recyclerView.canScrollVertically(1)) {// 滑动到底部
                    // Example: with totalStayTime 30, reaching the bottom after 29 ticks does
                    // nothing, while a later scroll state change at the bottom after 30 ticks
                    // shows the toast once.
                    if (!taskFinished && stayedSeconds >= taskInfo.totalStayTime) {
                        ToastUtil.showShortToast(ResourceUtil.getString(R.string.read_ad_task_finished));
                        taskFinished = true;
                    }
                }
            }
        });
        // Retry runs the whole load again, which also adds a fresh scroll subscription.
        stateLayout.setOnRetryClickListener(this::loadData);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLoader != null) {
            adLoader.onResume();
        }
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int position) {
        if (action == ItemClickListener.ItemAction.CHAPTER_CONTINUE_READ) {
            // Opens the reader at the chapter after the one shown here.
            ReaderActivity.startReaderAtChapter(getActivity(), taskInfo.bookId, nextChapterId, 17);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) {
            adLoader.onPause();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three data types must be mapped to layouts and holders before setData binds the
        // list.
        ViewHolderFactory.getInstance().register(AdTaskTextData.class, R.layout.chapter_item, ChapterTextViewHolder.class);
        ViewHolderFactory.getInstance().register(AdTaskViewData.class, R.layout.chapter_ad_item, AdTaskViewHolder.class);
        ViewHolderFactory.getInstance().register(AdTaskExposureData.class, R.layout.chapter_continue_item, ChapterContinueReadViewHolder.class);
        Bundle bundle = getArguments();
        // Without arguments, taskInfo and ruleConfig stay null, and loadData then shows the error
        // state.
        if (bundle == null) {
            return;
        }
        // Any exception here, such as Integer.valueOf on a non-numeric entry, is only logged, so
        // fields assigned after the failing step keep their defaults.
        try {
            key = bundle.getString("key");
            // adType falls back to 3 when the extra is absent.
            adType = bundle.getInt("adType", 3);
            taskInfo = (AdTaskInfo) bundle.getSerializable("task");
            String json = bundle.getString("rules");
            ruleConfig = JsonUtil.fromJson(json, AdRuleConfig.class);
            if (!TextUtils.isEmpty(taskInfo.adPosition)) {
                // Comma-separated character offsets, e.g. "500,1500" gives [500, 1500]. Spaces
                // around an entry are trimmed and blank entries are skipped.
                String[] split = taskInfo.adPosition.split(",");
                for (String position : split) {
                    String trimmed = position.trim();
                    if (!trimmed.isEmpty()) {
                        adPositions.add(Integer.valueOf(trimmed));
                    }
                }
            }
            timerHandler = new CountdownHandler(this, taskInfo.perStayTime);
        } catch (Exception e) {
            Logger2.debug(TAG, "onCreate init argument exception : " + e.toString());
        }
    }

    /**
     * Builds the feed ad slot; its listener wraps each returned view in AdTaskViewData and hands
     * the list to loadChapterItems.
     */
    private void loadAdItems(List<Integer> adPositions) {
        FeedAdSlot feedAdSlot = new FeedAdSlot();
        feedAdSlot.setIndex(5000);
        feedAdSlot.setTag("page_ad_read_task");
        feedAdSlot.setActivity(getActivity());
        feedAdSlot.setClosed(false);
        feedAdSlot.setPositionCode(PositionCode.interstitial);
        feedAdSlot.setDelay(adPositions.size());

        feedAdSlot.setListener(new FeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> views, AdCallback adLoader) {
                // A null or empty result returns early, leaving the loading state on screen.
                if (views == null || views.isEmpty()) {
                    return;
                }
                Logger2.debug(TAG, "loadAdItem view Create size : " + views.size());
                List<ArchItem> items = new ArrayList<>();
                for (View view : views) {
                    AdTaskViewData viewData = new AdTaskViewData();
                    viewData.view = view;
                    items.add(viewData);
                }
                loadChapterItems(items);
            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdCallback adLoader) {

            }

            @Override
            public void onAdRequestError(int errorCode, String errorMsg, @Nullable AdCallback adLoader) {
                // Any ad request error ends the load in the error state, so the chapter text is
                // not shown without ads.
                stateLayout.showError();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdFreeClicked() {

            }
        });
        feedAdSlot.setAdRuleConfig(ruleConfig);
        // Kept so lifecycle calls and release reach the loader.
        adLoader = AdLoader.loadAd(feedAdSlot);
    }

    /**
     * Runs on an io thread. The list needs at least two chapters: the first is shown and the
     * second becomes nextChapterId. Fewer chapters or empty content give an empty list, which the
     * caller shows as the empty state. Example: content length 2000, break points [520, 1530] and
     * ads A and B give text[0,520) with title, A, text[520,1530), B, text[1530,2000).
     */
    private List<ArchItem> buildChapterItems(long bookId, List<ArchItem> itemList) throws BookException {
        final List<CatalogBean.ChapterBean> chapters = BookManager.getInstance().getCatalog(bookId).getChaptersIgnoreVolume();
        List<ArchItem> items = new ArrayList<>();
        AdTaskTextData textData = null;
        if (chapters != null && chapters.size()>1) {
            CatalogBean.ChapterBean chapter = chapters.get(0);
            Content content = BookManager.getInstance().getBookContent(UserManager.getInstance().getCurrentUserId(), bookId, chapter.id, false);
            textData = new AdTaskTextData(chapter.name, content.getContent());
            nextChapterId = chapters.get(1).id;
        }

        if (textData == null || TextUtils.isEmpty(textData.content)) {
            return items;
        }

        List<Integer> breakPoints = findBreakPoints(textData.content, adPositions);
        for (int i = 0; i < breakPoints.size(); i++) {
            boolean contentIsEmpty = false;
            String content;
            if (i == 0) {
                // Clamped because a break point can lie past the end of the content when no
                // newline follows an offset.
                int end = clampIndex(textData.content, breakPoints.get(i));
                content = textData.content.substring(0, end);
                if (TextUtils.isEmpty(content)) {
                    contentIsEmpty = true;
                } else {
                    items.add(new AdTaskTextData(textData.title, content));
                }
            } else {
                int start = clampIndex(textData.content, breakPoints.get(i - 1));
                int end = clampIndex(textData.content, breakPoints.get(i));
                content = textData.content.substring(start, end);
                if (TextUtils.isEmpty(content)) {
                    contentIsEmpty = true;
                } else {
                    items.add(new AdTaskTextData(null, content));
                }
            }
            // Ad i follows segment i only if that segment had text and only while ads remain;
            // extra break points produce text without ads.
            if (i < itemList.size() && !contentIsEmpty) {
                items.add(itemList.get(i));
            }
        }
        // The unclamped last point is used here, so a point at or past the end adds no tail
        // segment.
        int lastPoint = breakPoints.isEmpty() ? 0 : breakPoints.get(breakPoints.size() - 1);
        if (lastPoint < textData.content.length()) {
            String lastContent = textData.content.substring(lastPoint);
            if (!TextUtils.isEmpty(lastContent)) {
                items.add(new AdTaskTextData(null, lastContent));
            }
        }

        return items;
    }

    /**
     * Moves each offset to the next newline at or after it, so ads land at a line end; with no
     * newline the offset itself is kept. A point is kept only if it is greater than the last kept
     * point (the first is compared with 0), so the result strictly increases. Example: newlines at
     * 510 and 1525 with offsets [500, 1500] give [510, 1525]; offsets [500, 505] both map to 510,
     * so the second is dropped.
     */
    private List<Integer> findBreakPoints(String content, List<Integer> adPositions) {
        List<Integer> points = new ArrayList<>();
        for (int i = 0; i < adPositions.size(); i++) {
            int adPosition = adPositions.get(i);
            int point = content.indexOf("\n", adPosition);
            int startPoint = 0;
            if (i > 0) {
                if (points.size() > 0) {
                    startPoint = points.get(points.size() - 1);
                }
            }
            point = point > adPosition ? point : adPosition;
            if (point > startPoint) {
                points.add(point);
            }
        }
        return points;
    }

    /**
     * Caps start at the content length, e.g. length 800 and start 1000 give 800; smaller values
     * pass unchanged.
     */
    private int clampIndex(String content, int start) {
        return start > content.length() ? content.length() : start;
    }

    /**
     * Sends adType and key with the state chosen in onDestroy.
     */
    private void reportEvent(int state) {
        HybridEventBus.getInstance().onEvent(adType, key, state);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Subscribed before the argument check so scrollState exists. debounce delivers only the
        // last state after 1.1 s without a new one, e.g. a drag followed by idle within 1.1 s
        // delivers just true and starts one counting run.
        Disposable disposable = Observable.create(
                (ObservableOnSubscribe<Boolean>) emitter -> scrollState = emitter
        ).debounce(1100, TimeUnit.MILLISECONDS)//过滤1.1s内连续产生的事件
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(canCount -> {
                    if (canCount) {
                        timerHandler.startCounting();
                    } else {
                        timerHandler.startStaying();
                    }
                });
        addDisposable(disposable);
        // Missing task or rules, from absent arguments or a parse failure in onCreate, show the
        // error state with retry.
        if (taskInfo == null || ruleConfig == null) {
            stateLayout.showError();
            return;
        }
        stateLayout.showLoading();
        loadAdItems(adPositions);
    }

    private void loadChapterItems(List<ArchItem> itemList) {
        // Catalog and content reads run on the io scheduler; the result is applied on the main
        // thread.
        Disposable disposable = Observable.fromCallable(() -> buildChapterItems(taskInfo.bookId, itemList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> {
                    if (list.isEmpty()) {
                        stateLayout.showEmpty();
                    } else {
                        stateLayout.showContent();
                        // The continue-reading item is always last, after the final text segment.
                        list.add(new AdTaskExposureData());
                        setData(list);
                        // Counting starts as soon as content is shown, before any scroll.
                        timerHandler.startCounting();
                    }
                })
                .doOnError(throwable -> {
                    Logger2.warn(TAG, "initData exception : " + throwable);
                    stateLayout.showError();
                }).subscribe(list -> {
                }, throwable -> {
                });
        addDisposable(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.release();
        }
        // Leaving before finishing shows a toast and reports 2.
        if (taskFinished) {
            reportEvent(1);
        } else {
            ToastUtil.showShortToast(ResourceUtil.getString(R.string.read_ad_task_not_finished));
            reportEvent(2);
        }
    }

    /**
     * 停留时间
     */
    void countStayedSecond() {
        stayedSeconds++;
    }

    /**
     * Ticks once a second on the looper it was created on, which is the main thread here as it is
     * built in onCreate. Message 1 counts at most limit ticks per run, and message 2 ticks until
     * the mode changes. The fragment is held weakly, so once it is collected a tick returns
     * without rescheduling and the chain ends.
     */
    static class CountdownHandler extends Handler {
        private WeakReference<AdTaskFragment> outerRef;
        private int limit;
        private int count;

        CountdownHandler(AdTaskFragment fragment, int limit) {
            this.outerRef = new WeakReference<>(fragment);
            this.limit = limit;
        }

        @Override
        public void handleMessage(Message msg) {
            AdTaskFragment fragment = outerRef.get();
            if (fragment == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    fragment.countStayedSecond();
                    // Example: limit 10 gives ticks at 1 to 10 seconds, adding 10 to
                    // stayedSeconds, then stops; the count check comes after the increment, so a
                    // limit of 0 still gives one tick.
                    count++;
                    if (count < limit) {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    fragment.countStayedSecond();
                    sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }

        void startCounting() {
            // Clearing both message kinds keeps a single tick chain running, and resetting count
            // gives each counting run the full limit.
            removeCallbacksAndMessages(null);
            count = 0;
            sendEmptyMessageDelayed(1, 1000);
        }

        void startStaying() {
            // count is not reset here since only message 1 reads it.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(2, 1000);
        }
    }
}
