/*
 * Runs the reader's general read-award entrance, covering all of today's reading, not only free
 * reading. updateData fetches the award config on io when needsRefresh is set and reloads the
 * saved read time. getTotalReadTime adds the session elapsed since startTime and resets on a new
 * day. isAwardReached compares that total with the next threshold. That result chooses the award
 * or shop item, which is drawn and hit-tested by ReaderEntranceHelper or opened through the jump
 * methods. Each jump or touch sets needsRefresh, so the next onResume refetches. Per-book
 * preferences record the last notified threshold and the day it was shown, so each threshold
 * notifies once per day.
 */
package com.lanrera.zxbook.reader.entrance;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.AbstractReader;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 阅读有礼管理类
 */

public class ReadAwardManager {
    /**
     * Last page callback passed in, used so the show event fires only when the page changes.
     */
    PageViewCallbacks currentPage;
    /**
     * 单次阅读开始时间
     */
    private long startTime;
    /**
     * 刚打开时已读的时间
     */
    private long savedReadTime;

    private CompositeDisposable disposables = new CompositeDisposable();
    private ReaderEntranceHelper entranceHelper = new ReaderEntranceHelper();
    private Context context = AppHelper.getContext();
    private ReaderPresenter listener;
    private long bookId;
    @Nullable
    private ReadAwardBean awardBean;
    /**
     * Set at construction, on a new day, and after any jump or entrance touch, because the user
     * may have claimed or bought something outside the reader.
     */
    private boolean needsRefresh;

    public ReadAwardManager(AbstractReader reader) {
        this.listener = reader;
        needsRefresh = true;
    }

    public void onResume() {
        setStartTime(ServerTimeUtil.getServerTime());
        updateData();
    }

    public void onStop() {
        // dispose, unlike clear, leaves the container disposed, so anything added later is
        // disposed as it is added.
        disposables.dispose();
    }

    private void updateData() {
        if (!needsRefresh) {
            return;
        }
        disposables.clear();
        needsRefresh = false;
        // There is no observeOn, so doOnNext runs on the io thread and writes awardBean there;
        // under RxJava 2 a null from the callable goes to the error logger.
        Disposable disposable = Observable.fromCallable(() -> ApiClient.getInstance()
                .getService(ReadAwardApi.class)
                .getReadAwardBean())
                .doOnNext(bean -> {
                    awardBean = bean.getValue();
                    if (awardBean != null) {
                        awardBean.parseConfig();
                    }
                    if (!hasAward() || listener == null || listener.getBook() == null) {
                        return;
                    }
                    // The saved time is reloaded only when there is an award item and a book is
                    // open.
                    savedReadTime = loadReadTime();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        bean -> Logger2.verbose(TAG, "updateData: success!"), e -> Logger2.info(TAG, "updateData: ", e));
        disposables.add(disposable);
    }

    /**
     * On a day change this resets startTime to local midnight, clears the saved time and refetches
     * the award data through updateData.
     */
    public long getTotalReadTime() {
        // savedReadTime plus the server time since startTime; while startTime is 0 only the saved
        // time counts.
        long newReadTime = 0;
        if (startTime != 0) {
            long serverTime = ServerTimeUtil.getServerTime();
            if (toDayIndex(serverTime) != toDayIndex(startTime)) {
                startTime = TimeUnit.DAYS.toMillis(toDayIndex(serverTime)) - getTimeZoneOffset();
                savedReadTime = 0;
                needsRefresh = true;
                updateData();
                newReadTime = serverTime - startTime;
                Logger2.debug(TAG, "getTotalReadTime: " + newReadTime + ", newDay!");
                return newReadTime;
            }
            newReadTime = serverTime - startTime;
        }
        long totalReadTime = savedReadTime + newReadTime;
        Logger2.debug(TAG, "getTotalReadTime: " + totalReadTime);
        return totalReadTime;
    }

    public long getNextAwardMinutes() {
        // -1 is the "no data" sentinel that isAwardReached and shouldShowNotify check for.
        return awardBean == null ? -1 : awardBean.getNextAwardMinutes();
    }

    public long getShownAwardMinutes() {
        return awardBean == null ? 0 : awardBean.getShownAwardMinutes();
    }

    public boolean hasAward() {
        return awardBean != null && (awardBean.getAwardItem() != null || awardBean.getShopItem() != null);
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    private long getBookId() {
        return bookId;
    }

    public void jumpToAward(Activity activity) {
        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item item = null;
        // The award item is used only once today's threshold is reached; otherwise, or if it is
        // missing, the shop item is used.
        if (isAwardReached()) {
            item = awardBean.awardItem;
        }
        if (item == null) {
            item = awardBean.shopItem;
        }
        if (item == null) {
            return;
        }
        needsRefresh = true;
        item.jump(activity, "menu");
    }

    public void jumpToNotify(Activity activity) {
        // The click event is logged before the null check, so it fires even without data.
        StatsUtils.onEvent("click_score_entrance_notify", "reader", getStatsParams());
        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item item = null;
        if (isAwardReached()) {
            item = awardBean.awardItem;
        }
        if (item == null) {
            // 通知入口不回退到 shopItem
            return;
        }
        needsRefresh = true;
        item.jump(activity, "notify");
    }

    private boolean isAwardReached() {
        long nextMinutes = getNextAwardMinutes();
        if (nextMinutes == -1) {
            return false;
        }
        // Example: next award at 20 minutes gives 1200000 ms; a total of 1250000 counts as
        // reached.
        long minutes = TimeUnit.MINUTES.toMillis(nextMinutes);
        long totalReadTime = getTotalReadTime();
        return totalReadTime >= minutes;
    }

    @NonNull
    public HashMap<String, String> getStatsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("has_award", String.valueOf(isAwardReached()));
        return params;
    }

    public boolean shouldShowNotify() {
        if (!hasAward()) {
            return false;
        }
        // A stored day index that is not today clears the stored threshold, so notifications start
        // fresh each day.
        if (getCurrentDayIndex() != PreferenceUtil.getLong(getTodayFlagKey())) {
            PreferenceUtil.remove(getNotifyTimeKey());
        }
        long nextMinutes = getNextAwardMinutes();
        long totalReadTime = getTotalReadTime();
        long notifyTime = PreferenceUtil.getLong(getNotifyTimeKey());
        // Shows only when the threshold is reached and is above the last notified one. Example:
        // notified at 10 and next at 30 shows once 30 minutes are read; if next is still 10, it
        // does not.
        boolean show = nextMinutes != -1 && totalReadTime >= TimeUnit.MINUTES.toMillis(nextMinutes) &&
                nextMinutes > notifyTime;
        Logger2.info(TAG, "showNotify() returned: " + show + ", next: " + nextMinutes + ", total: " + totalReadTime);
        return show;
    }

    public void saveNotifyTime(long nextMinutes) {
        // Caller passes the threshold just notified; today's index is stored with it so
        // shouldShowNotify can tell when it expires.
        PreferenceUtil.putLong(getTodayFlagKey(), getCurrentDayIndex());
        PreferenceUtil.putLong(getNotifyTimeKey(), nextMinutes);
    }

    public void drawEntrance(Bitmap cache, PageViewCallbacks callback) {
        ReadAwardBean.Item item = null;
        boolean reached = false;
        if (awardBean != null) {
            // Despite the name, true here means not yet reached: then the shop item is drawn,
            // otherwise the award item. The helper takes this flag with that meaning.
            reached = !isAwardReached();
            if (reached) {
                item = awardBean.getShopItem();
            } else {
                item = awardBean.getAwardItem();
            }
        }
        // With no bean the item is null, so the helper clears its hit area and draws nothing.
        entranceHelper.setItem(item, reached);
        entranceHelper.drawEntrance(cache, callback);
    }

    public void setCurrentPage(boolean render, PageViewCallbacks callback) {
        if (callback == null || callback.equals(currentPage)) {
            return;
        }
        currentPage = callback;
        // The show event is logged only for a rendered page and only when some item exists.
        if (render && hasAward()) {
            entranceHelper.onShow();
        }
    }

    public boolean onTouch(Activity activity, int action, float x, float y) {
        boolean onTouched = entranceHelper.onTouch(activity, action, x, y);
        if (onTouched) {
            // A touch inside the entrance may open a page, so the next resume refetches.
            needsRefresh = true;
        }
        return onTouched;
    }

    /**
     * @param serverTime 从服务器获取的当前时间
     */
    public void setStartTime(long serverTime) {
        startTime = serverTime;
        // Unlike the free-read manager, this loads the all-reading total for today.
        runAsync(() -> savedReadTime = loadReadTime());
    }

    private long loadReadTime() {
        long currentUserId = UserManager.getInstance().getCurrentUserId();
        long totalReadTime = ReaderStatsManager.getInstance().getTotalReadTimeToday(currentUserId);
        return totalReadTime;
    }

    @NonNull
    private String getTodayFlagKey() {
        // Keys are per book, such as "123_today_flag"; an unset bookId gives a "0_" prefix.
        return getBookId() + "_today_flag";
    }

    @NonNull
    private String getNotifyTimeKey() {
        return getBookId() + "_notify_time";
    }

    private long getCurrentDayIndex() {
        return toDayIndex(ServerTimeUtil.getServerTime());
    }

    /**
     * 获取毫秒对应的天数索引
     */
    private long toDayIndex(long time) {
        long day = TimeUnit.DAYS.toMillis(1);
        long timeOffset = getTimeZoneOffset();
        return (time + timeOffset) / day;
    }

    /**
     * 获取当前时区与UTC的偏移量
     */
    private long getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private void runAsync(Action action) {
        disposables.add(Observable.empty().doOnComplete(action)
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    private static final String TAG = "ReadAwardManager";
}
