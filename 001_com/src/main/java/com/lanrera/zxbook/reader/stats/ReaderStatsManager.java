/*
 * Tracks reading time and keeps three kinds of records through ReadTimeDao. The first is one
 * in-progress read_time session per user, which is reported as a reading_cycle stats event and
 * then deleted. The second is per-chapter read histories, uploaded as JSON and deleted after a
 * successful response. The third is a per-user total for the current server day. startReadTiming
 * stamps openTime, and onReadStateChanged closes the span with the current server time, updates or
 * reports the session, adds the span to today's total and clears openTime. Database work runs on
 * the RxJava io scheduler, and the synchronized methods serialize history and total writes on this
 * single instance.
 */
package com.lanrera.zxbook.reader.stats;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.DateUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReaderStatsManager {
    private static final String TAG = "ReaderStatsManager";

    /**
     * Eager singleton. The constructor runs when the class is first loaded, which is when the DAO,
     * the service and the main-thread handler are fetched.
     */
    private static final ReaderStatsManager INSTANCE = new ReaderStatsManager();

    /**
     * SimpleDateFormat is not thread-safe, and formatDay is called from both caller threads and io
     * threads, so it locks on this instance. The pattern yields an eight-digit year, month and day
     * key.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private ReadTimeDao readStatsDao;
    private ReaderStatsService readerStatsService;

    /**
     * Server-time milliseconds when timing started. 0 means no timing is active. It is written by
     * startReadTiming, stopReadTiming and onReadStateChanged, and read inside io-thread work in
     * removeStaleReadTime.
     */
    private long openTime;
    /**
     * Main-looper handler that holds only the delayed session reports.
     * removeCallbacksAndMessages(null) clears every one of them.
     */
    private Handler handler;

    public static ReaderStatsManager getInstance() {
        return INSTANCE;
    }

    private ReaderStatsManager() {
        readStatsDao = AppDatabase.getInstance().getReadTimeDao();
        readerStatsService = ApiClient.getInstance().getService(ReaderStatsService.class);
        handler = new Handler(Looper.getMainLooper());
    }

    private String formatDay(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    private void updateReadTimeState(final long uid, final BookModel2 bookModel2, final long openTime, final long closeTime, boolean needStats) {

        // With needStats, any queued delayed report is cancelled and the stored session is
        // reported now. Without it, and only for an active timing, the stored session is extended
        // or created and a report is queued for 20 seconds later.
        if (needStats) {
            handler.removeCallbacksAndMessages(null);
            reportAndRemoveReadTime();
        } else {
            if (openTime == 0 || bookModel2 == null || bookModel2.getOpenTime() == 0) {
                return;
            }
            updateSingleReadTime(uid, openTime, closeTime, bookModel2.getBookId());
            handler.postDelayed(() -> reportAndRemoveReadTime(), 20 * 1000);
        }
    }

    private void addTotalReadTime(final long uid,
                                  final BookModel2 bookModel2,
                                  final long openTime,
                                  final long closeTime) {
        Logger2.debug(TAG, "addTotalReadTime() called with: uid = [" + uid + "], bookId = [" + bookModel2.getBookId() + "], openTime = [" + openTime + "], closeTime = [" + closeTime + "]");
        // Example: let E be the end-of-day value for openTime. A span that passes E counts only
        // closeTime minus E; otherwise it counts closeTime minus openTime. The start chosen here
        // also decides which day updateTotalReadTimeIfToday compares with today.
        long endOfDay = DateUtil.getEndOfDay(openTime);
        long startTime = closeTime > endOfDay ? endOfDay : openTime;
        // The flag is true for a ChargeableBook that takes part in the free-read award; it decides
        // whether the time is also added to freeTotalTime, which the award counts.
        updateTotalReadTimeIfToday(uid, bookModel2 instanceof ChargeableBook && ((ChargeableBook)bookModel2).getReadAwardConfig(), startTime, closeTime);
    }

    public void flushReadTime() {
        // Drops all queued delayed reports, then reports the stored session only if it ended long
        // enough before openTime.
        handler.removeCallbacksAndMessages(null);
        removeStaleReadTime();
    }

    /**
     * reports the stored read time if it ended more than 20 seconds before the current open time
     */
    private void removeStaleReadTime() {
        Single.just(true)
                .doOnSuccess((Consumer<Boolean>) isNeedUpload -> {
                    long uid = UserManager.getInstance().getCurrentUserId();
                    ReadTime readTime = readStatsDao.getReadTimeById(uid);
                    // Example: with openTime 100000 and endTime 70000, the difference is 30000 ms,
                    // above 20000, so the session is reported. With openTime 0, the difference is
                    // negative and nothing is reported.
                    if (readTime != null && openTime - readTime.endTime > 20 * 1000) {
                        reportAndRemoveReadTime();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * update read time in database
     * @param openTime read start time
     * @param closeTime read end time
     */
    private void updateSingleReadTime(final long uid, final long openTime, final long closeTime, final long bookId) {
        Single.just(true)
                .doOnSuccess((Consumer<Boolean>) isNeedUpload -> {
                    // One row is kept per uid. An existing session keeps its startTime and day and
                    // only moves endTime and bookId forward, so one session can cover several
                    // books.
                    ReadTime readTime = readStatsDao.getReadTimeById(uid);
                    if (readTime == null) {
                        readTime = new ReadTime();
                        readTime.uid = uid;
                        readTime.bookId = bookId;
                        // The day key comes from openTime, not closeTime.
                        readTime.day = formatDay(new Date(openTime));
                        readTime.startTime = openTime;
                        readTime.endTime = closeTime;
                        readStatsDao.insertReadTime(readTime);
                        Logger2.debug(TAG, "updateSingleReadTime insert readTime : " + readTime);
                    } else {
                        readTime.endTime = closeTime;
                        readTime.bookId = bookId;
                        readStatsDao.updateReadTime(readTime);
                        Logger2.debug(TAG, "updateSingleReadTime update readTime : " + readTime);
                    }
                    // getCurrentUid returns the count of all read_time rows, which is logged here.
                    Logger2.debug(TAG, "getAllReadTimeCount : " + readStatsDao.getCurrentUid());
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    private void reportAndRemoveReadTime() {
        Single.just(true)
                .doOnSuccess((Consumer<Boolean>) isNeedUpload -> {
                    // Reads the current user id from UserManager rather than taking a uid
                    // argument.
                    long uid = UserManager.getInstance().getCurrentUserId();
                    ReadTime readTime = readStatsDao.getReadTimeById(uid);
                    if (readTime != null) {
                        Map<String, String> props = new HashMap<>();
                        props.put("book_id", String.valueOf(readTime.bookId));
                        props.put("read_start", String.valueOf(readTime.startTime));
                        props.put("read_end", String.valueOf(readTime.endTime));
                        StatsUtils.onEvent("reading_cycle", "reader", props);
                        // Deleted right after the event is sent, so the next updateSingleReadTime
                        // starts a new row with a fresh startTime.
                        readStatsDao.deleteReadTimes(readTime);
                        Logger2.debug(TAG, "statsAndRemove : " + readTime);
                    }

                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    public void uploadReadHistory(final long uid) {
        // Moves the upload and its blocking network call onto an io thread. Errors end in
        // LoggingSingleObserver.
        Single.just(true)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isNeedUpload) throws Exception {
                        uploadReadHistories(uid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());

    }

    public void recordReadHistory(final long uid,
                                  final long bookId,
                                  final long chapterId,
                                  final long startTime,
                                  final long endTime) {
        // The row is built on the caller's thread; only the insert is moved to io.
        ReadHistory readHistory = new ReadHistory();
        readHistory.uid = uid;
        readHistory.bookId = bookId;
        readHistory.chapterId = chapterId;
        readHistory.startTime = startTime;
        readHistory.endTime = endTime;

        Single.just(readHistory)
                .doOnSuccess(new Consumer<ReadHistory>() {
                    @Override
                    public void accept(ReadHistory readHistory) throws Exception {
                        saveReadHistory(readHistory);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * Shares the instance lock with uploadReadHistories, so an insert cannot run between an
     * upload's read, send and delete.
     */
    private synchronized void saveReadHistory(ReadHistory readHistory) {
        readStatsDao.insertReadHistory(readHistory);
    }

    /**
     * Sends all stored histories for uid in one JSON body. Exactly the sent rows are deleted, and
     * only when the service reports success. On failure or an exception, the rows stay for the
     * next upload.
     */
    private synchronized void uploadReadHistories(long uid) {
        List<ReadHistory> readHistories = readStatsDao.getReadHistories(uid);
        if (readHistories == null || readHistories.isEmpty()) {
            return;
        }

        String requestBody = JsonUtil.toJson(readHistories);
        if (TextUtils.isEmpty(requestBody)) {
            Logger2.error(TAG, "uploadReadHistory: json is empty");
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);
        // The request runs synchronously on the io thread while it holds the instance lock.
        if (readerStatsService.uploadReadDetail(body).isSuccess()) {
            readStatsDao.deleteReadHistories(readHistories.toArray(new ReadHistory[0]));
        }
    }

    private void updateTotalReadTimeIfToday(final long uid,
                                            final boolean isFree,
                                            final long startTime,
                                            final long endTime) {
        // A uid of -1 means there is no user to credit, so nothing is recorded.
        if (uid == -1) {
            return;
        }

        String day = formatDay(new Date(startTime));
        // Compared against server time, so a span whose start falls on an earlier server day is
        // dropped entirely.
        String today = formatDay(new Date(ServerTimeUtil.getServerTime()));
        // don't update total read time if not today
        if (!TextUtils.equals(today, day)) {
            return;
        }
        // Computed on the caller's thread before the switch to io. Example: startTime 1000 and
        // endTime 61000 give 60000 ms.
        final long totalTime = endTime - startTime;
        Single.just(true)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isNeedUpload) throws Exception {
                        updateTotalReadTime(uid, totalTime, isFree);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    private synchronized void updateTotalReadTime(long uid, long totalTime, boolean isFree) {
        // Leaves only today's row for uid: today's row is updated or inserted, and every other row
        // for uid is then deleted. Example: rows for yesterday and today, with totalTime 60000 and
        // isFree true, raise today's totalTime and freeTotalTime by 60000 each and delete
        // yesterday's row.
        List<TotalReadTime> totalReadTimes = readStatsDao.getTotalReadTimes(uid);

        Logger2.debug(TAG, "updateTotalReadTime: uid = " + uid + ", totalTime = " + totalTime + ", list = " + totalReadTimes);

        // Today is recomputed here. If the server day changed after updateTotalReadTimeIfToday
        // checked, the time goes into the new day's row.
        String day = formatDay(new Date(ServerTimeUtil.getServerTime()));

        TotalReadTime update = null;
        for (TotalReadTime totalReadTime : totalReadTimes) {
            if (TextUtils.equals(day, totalReadTime.day)) {
                update = totalReadTime;
                break;
            }
        }

        if (update == null) {
            update = new TotalReadTime();
            update.uid = uid;
            update.day = day;
            update.totalTime = totalTime;

            if (isFree) {
                update.freeTotalTime = totalTime;
            }

            readStatsDao.insertTotalReadTime(update);
        } else {
            update.totalTime += totalTime;
            if (isFree) {
                update.freeTotalTime += totalTime;
            }
            readStatsDao.updateTotalReadTime(update);
            // Removed from the list so the delete below spares it. The list then holds only rows
            // of other days or duplicates of today.
            totalReadTimes.remove(update);
        }

        readStatsDao.deleteTotalReadTimes(totalReadTimes);
    }

    @WorkerThread
    public synchronized long getFreeTotalReadTimeToday(long uid) {
        String day = formatDay(new Date(ServerTimeUtil.getServerTime()));
        TotalReadTime totalReadTime = readStatsDao.getTotalReadTimeByDay(uid, day);
        return totalReadTime == null ? 0 : totalReadTime.freeTotalTime;
    }

    @WorkerThread
    public synchronized long getTotalReadTimeToday(long uid) {
        String day = formatDay(new Date(ServerTimeUtil.getServerTime()));
        TotalReadTime totalReadTime = readStatsDao.getTotalReadTimeByDay(uid, day);
        return totalReadTime == null ? 0 : totalReadTime.totalTime;
    }

    @WorkerThread
    public synchronized long getReadTimeToday(long uid) {
        String day = formatDay(new Date(ServerTimeUtil.getServerTime()));
        ReadTime readTime = readStatsDao.getReadTimeByDay(uid, day);
        // Length of today's session with the latest endTime, or 0 if there is none.
        return readTime == null ? 0 : readTime.endTime - readTime.startTime;
    }

    public void onReadStateChanged(long uid, BookModel2 bookModel2, boolean needStats) {
        // closeTime is taken once, so the session update and the daily total use the same end.
        long closeTime = ServerTimeUtil.getServerTime();
        updateReadTimeState(uid, bookModel2, openTime, closeTime, needStats);
        // Same guard as the non-stats branch of updateReadTimeState. openTime is cleared on every
        // path, so the next span needs startReadTiming again.
        if (openTime == 0 || bookModel2 == null || bookModel2.getOpenTime() == 0) {
            openTime = 0;
            return;
        }
        addTotalReadTime(uid, bookModel2, openTime, closeTime);
        openTime = 0;
    }

    public void startReadTiming() {
        // Must be called before onReadStateChanged for a span to be recorded. A second call
        // restarts the span and drops the earlier start.
        openTime = ServerTimeUtil.getServerTime();
    }

    public void stopReadTiming() {
        openTime = 0;
    }
}
