/*
 * Tracks how long the user has read free content today and turns that into an award state for the
 * reader: 0 no task, 1 counting, 2 claimable, 3 ended. The server bean is fetched only while
 * enabled and while updatePending is set. That flag starts true and is set again on a day change
 * and after a successful claim. Read time is savedReadTime, loaded on an io thread from today's
 * stored stats, plus the server time elapsed since startTime. While counting, a main-looper timer
 * reports state 2 once the remaining time runs out. receiveAward posts the claim and then
 * refetches.
 */
package com.lanrera.zxbook.reader.entrance;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.reader.AbstractReader;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 免费阅读专属奖励管理器
 */
public class FreeReadAwardManager {
    /**
     * Latest server bean; null until a fetch succeeds. It is kept after a failed fetch, and the
     * timer and the claim read it when they run.
     */
    ReadAwardBean readAwardBean;
    /**
     * 单次阅读开始时间
     */
    private long startTime;
    /**
     * 刚打开时已读的时间
     */
    private long savedReadTime;
    private Handler handler;
    private CompositeDisposable disposables = new CompositeDisposable();
    private ReaderPresenter listener;
    /**
     * Gate for the server fetch: cleared as soon as a fetch starts, so repeated onResume calls
     * reuse the bean until something sets it again.
     */
    private boolean updatePending;
    /**
     * 是否允许更新
     */
    private boolean enabled = false;

    public FreeReadAwardManager(AbstractReader presenter) {
        this.listener = presenter;
        updatePending = true;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling runs any pending fetch; disabling only blocks later fetches and leaves a
        // running timer in place.
        updateFreeReadAward();
    }

    /** Counting toward the award runs only for books that take part in it. */
    public void setAwardConfig(boolean enabled) {
        setEnabled(enabled);
    }

    public void onResume() {
        // The session clock restarts at server time on every resume; savedReadTime is reloaded
        // from stats asynchronously.
        setStartTime(ServerTimeUtil.getServerTime());
        updateFreeReadAward();
    }

    private void updateFreeReadAward() {
        if (!enabled) {
            return;
        }
        if (!updatePending) {
            return;
        }
        updatePending = false;
        // clear disposes every subscription held here, including pending loads or claims, but
        // unlike dispose in release it leaves the container usable.
        disposables.clear();
        // Fetch runs on io and the result is delivered on the main thread; under RxJava 2 a null
        // getValue makes map fail, so it lands in the error branch.
        Disposable disposable = Observable.just(true).subscribeOn(Schedulers.io())
                .map(i -> ApiClient.getInstance().getService(ReadAwardApi.class)
                        .getFreeReadAwardBean().getValue())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readAwardBean -> {
                            this.readAwardBean = readAwardBean;
                            notifyState();
                        },
                        e -> {
                            Logger2.info(TAG, "updateFreeReadAward: ", e);
                            // On failure the old bean, possibly null, is reported with state 0.
                            listener.onFreeReadAwardChanged(readAwardBean, 0);
                        });
        disposables.add(disposable);
    }

    // 状态：0 无任务，1 计时中，2 可领取，3 已结束
    private void notifyState() {
        // Example: next award at 10 minutes and 7 minutes read gives awardTime 600000 and delay
        // 180000, so a 3 minute timer starts and state is 1; with 12 minutes read, state is 2.
        int state = 0;
        if (readAwardBean == null) {
            listener.onFreeReadAwardChanged(null, 0);
            return;
        }
        if (!readAwardBean.hasTask()) {
            listener.onFreeReadAwardChanged(readAwardBean, 0);
        } else {
            // May itself detect a new day and start a refetch before the state is worked out.
            long totalReadTime = getTotalReadTime();
            int nextMinutes = readAwardBean.getNextAwardMinutes();
            if (readAwardBean.isEnd()) {
                state = 3;
            } else {
                long awardTime = TimeUnit.MINUTES.toMillis(nextMinutes);
                if (totalReadTime >= awardTime) {
                    state = 2;
                } else {
                    long delay = awardTime - totalReadTime;
                    startTimer(delay);
                    state = 1;
                }
            }
        }
        listener.onFreeReadAwardChanged(readAwardBean, state);
    }

    /**
     * One-shot timer that reports state 2 with whatever bean is current when it fires. Any earlier
     * timer is cancelled first, and a non-positive delay posts nothing.
     */
    private void startTimer(long delay) {
        Logger2.debug(TAG, "startTimer: " + delay);
        stopTimer();
        if (delay <= 0) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFreeReadAwardChanged(readAwardBean, 2);
            }
        }, delay);
    }

    private void stopTimer() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        // After dispose, the container disposes anything added to it at once, so the manager is
        // not meant to be reused.
        disposables.dispose();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns savedReadTime plus the time since startTime, or only savedReadTime while startTime
     * is 0. It can change state and start a fetch, and it is also called from io-thread code.
     */
    public long getTotalReadTime() {
        long newReadTime = 0;
        if (startTime != 0) {
            long serverTime = ServerTimeUtil.getServerTime();
            if (toDayIndex(serverTime) != toDayIndex(startTime)) {
                // Local midnight of the new day in UTC millis. With an offset of +8h and a server
                // time of 02:00 local, startTime becomes that day's 00:00 local, and 2h is
                // returned without the cleared saved time.
                startTime = TimeUnit.DAYS.toMillis(toDayIndex(serverTime)) - getTimeZoneOffset();
                savedReadTime = 0;
                updatePending = true;
                updateFreeReadAward();
                newReadTime = serverTime - startTime;
                Logger2.debug(TAG, "getTotalReadTime: " + newReadTime + ", newDay!");
                return newReadTime;
            }
            newReadTime = serverTime - startTime;
        }
        long totalReadTime = savedReadTime + newReadTime;
        return totalReadTime;
    }

    public void receiveAward() {
        Disposable disposable = Observable.just(true).subscribeOn(Schedulers.io())
                .map(i -> {
                    ReadAwardApi service = ApiClient.getInstance().getService(ReadAwardApi.class);
                    long studyTime = getTotalReadTime();
                    // Truncates, so 9 min 59 s is sent as 9.
                    long studyMins = TimeUnit.MILLISECONDS.toMinutes(studyTime);
                    // Needs readAwardBean and its taskTodayInfo; if either is null the exception
                    // reaches the error toast. The start point sent is the device clock minus the
                    // total read time.
                    return service.receiveFreeReadAwar(readAwardBean.taskTodayInfo.campaignId,
                            readAwardBean.taskTodayInfo.taskId, System.currentTimeMillis() - studyTime, studyMins).isSuccess();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                            if (!success) {
                                ToastUtil.showShortToast("领取失败");
                                return;
                            }
                            ToastUtil.showShortToast("领取成功");
                            // A successful claim forces a refetch so the next award threshold and
                            // state are shown.
                            updatePending = true;
                            updateFreeReadAward();
                        },
                        e -> ToastUtil.showShortToast("领取失败"));
        disposables.add(disposable);
    }

    /** Whole minutes read today toward the award. */
    public int getAwardProgress() {
        return (int) TimeUnit.MILLISECONDS.toMinutes(getTotalReadTime());
    }

    /** The award dialog's confirm: claims the award once today's reading has reached it. */
    public void refresh() {
        // Example: with next award at 30 minutes, a progress of 30 claims and 29 does nothing.
        if (readAwardBean != null && readAwardBean.hasTask() && !readAwardBean.isEnd()
                && getAwardProgress() >= readAwardBean.getNextAwardMinutes()) {
            receiveAward();
        }
    }

    public void setStartTime(long startTime) {
        // Set synchronously so getTotalReadTime sees it at once; a value of 0 acts as a pause and
        // stops the timer.
        this.startTime = startTime;
        runAsync(new Action() {
            @Override
            public void run() throws Exception {
                savedReadTime = loadReadTime();
                if (FreeReadAwardManager.this.startTime == 0) {
                    stopTimer();
                    return;
                }
                if (!enabled || readAwardBean == null) {
                    return;
                }
                // Remaining time to the next threshold; startTimer is called from the io thread,
                // but the handler posts to the main looper.
                long delay = TimeUnit.MINUTES.toMillis(readAwardBean.getNextAwardMinutes()) - getTotalReadTime();
                startTimer(delay);
            }
        });
    }

    private long loadReadTime() {
        long currentUserId = UserManager.getInstance().getCurrentUserId();
        // Today's free-reading total for the current user, taken from the local stats manager.
        long totalReadTime = ReaderStatsManager.getInstance().getFreeTotalReadTimeToday(currentUserId);
        Logger2.debug(TAG, "loadReadTime: " + totalReadTime);
        return totalReadTime;
    }

    /**
     * 获取毫秒对应的天数索引
     */
    private long toDayIndex(long time) {
        long day = TimeUnit.DAYS.toMillis(1);
        long timeOffset = getTimeZoneOffset();
        // Example: with an offset of +8h, 16:00 UTC on day D falls on local day D+1. getRawOffset
        // leaves out daylight saving.
        return (time + timeOffset) / day;
    }

    /**
     * 获取当前时区与UTC的偏移量
     */
    private long getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private void runAsync(Action action) {
        // Observable.empty completes at once, so the action runs on an io thread; holding it in
        // disposables lets release cancel it.
        disposables.add(Observable.empty().doOnComplete(action)
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    private static final String TAG = "FreeReadAwardManager";
    /**
     * The stored flag means the guide is still due: it defaults to true and is set to false once
     * the guide has been shown.
     */
    private static final String KEY_DETAIL_GUIDE_SHOWN = "free_read_award_detail_guide";

    /**
     * 是否展示详情页引导提示
     * <p>
     * 缓存显示过的提示，确保只提示一次
     */
    public static boolean shouldShowDetailGuide() {
        return PreferenceUtil.getBoolean(KEY_DETAIL_GUIDE_SHOWN, true);
    }

    public static void markDetailGuideShown() {
        PreferenceUtil.putBoolean(KEY_DETAIL_GUIDE_SHOWN, false);
    }
}
