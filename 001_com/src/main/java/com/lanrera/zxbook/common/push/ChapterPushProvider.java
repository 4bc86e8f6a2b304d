/*
 * Receives dispatched push callbacks and routes each kind to the app component that handles it:
 * URI messages become notifications, web-log commands drive WebLogHandler, feedback pushes go to
 * FeedbackManager, and memory-dump pushes record a time. Chapter updates take the longest path.
 * postChapterNotifications runs filterChapterUpdates off the main thread. The filter drops
 * everything unless both push preferences are on. It then keeps only updates for books on the
 * shelf whose notifications are not switched off and whose pushed chapter is at most ten ahead of
 * the last read position. Each remaining update is shown on the chapter-update channel with an
 * intent from buildChapterIntent and reported to stats.
 */
package com.lanrera.zxbook.common.push;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.weblog.WebLogHandler;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.storage.LogFiles;
import com.lanrera.zxbook.base.push.PushCallback;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.push.notification.NotificationInfo;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍相关push，{@link PushMessage.UriMessage}
 */
public class ChapterPushProvider implements PushCallback {

    private static final String TAG = "PushProviderImpl";

    /**
     * These are the accepted values of UriMessage.content in onWebLog; any other content falls
     * through the switch and is ignored.
     */
    private static final String WEB_LOG_OPEN_LOGCAT_AND_UPLOAD = "open_socket_and_upload_log";
    private static final String WEB_LOG_OPEN_LOGCAT = "open_socket";
    private static final String WEB_LOG_UPLOAD = "upload_log";
    private static final String WEB_LOG_CLOSE = "close_socket";

    @Override
    public void onChapterUpdate(List<PushChapterUpdateBean> chapters) {
        // Filtering and posting run asynchronously, so this returns before any notification is
        // shown.
        postChapterNotifications(chapters);
    }

    @Override
    public void onSchemeUri(PushMessage.UriMessage uriMessage) {
        // Both the global push switch (default on) and the message's own check must pass;
        // otherwise the message is dropped with no notification and no stats report.
        if (PreferenceUtil.getBoolean("accept_push", true) && uriMessage.checkMessage()) {
            NotificationInfo o = NotificationInfo.fromUriMessage(uriMessage);
            NotificationHelper.getInstance().show(o);
            StatsUtils.reportPushThroughReceive(uriMessage.title, uriMessage.uri);
        }
    }

    @Override
    public void onWebLog(PushMessage.UriMessage uriMessage) {
        // A null message or empty content ends here, before the switch, which would throw on a
        // null string.
        if (uriMessage == null || TextUtils.isEmpty(uriMessage.content)) {
            return;
        }
        Log.d(TAG, "webLog: received message = " + uriMessage.content);
        switch (uriMessage.content) {
            case WEB_LOG_OPEN_LOGCAT_AND_UPLOAD:
                WebLogHandler.getInstance().start(LogFiles.getLogDir());
                break;
            case WEB_LOG_OPEN_LOGCAT:
                WebLogHandler.getInstance().connect();
                break;
            case WEB_LOG_UPLOAD:
                WebLogHandler.getInstance().uploadLogFiles(LogFiles.getLogDir());
                break;
            case WEB_LOG_CLOSE:
                WebLogHandler.getInstance().close();
                break;
        }
    }

    @Override
    public void onFeedbackMessage(FeedbackDetail.Msg messageDetail) {
        FeedbackManager.getInstance().onReceiveMessagePush(messageDetail);
    }

    @Override
    public void onFeedbackStateUpdate(FeedbackListBean feedbackList) {
        FeedbackManager.getInstance().onReceiveListPush(feedbackList);
    }

    @Override
    public void onFeedbackWithdraw(FeedbackWithdrawBean feedbackWithdrawBean) {
        FeedbackManager.getInstance().onReceiveWithdrawPush(feedbackWithdrawBean);
    }

    @Override
    public void onMemoryDump(MemoryDumpBean memoryDumpBean) {
        // Only the open time from the bean is stored; nothing is shown to the user.
        MemoryUtil.setLastDumpTime(memoryDumpBean.openTime);
    }

    /**
     * 过滤通知
     *
     * @param chapters 批量更新列表
     * @return 过滤后的可推送的更新列表
     */
    @WorkerThread
    public List<PushChapterUpdateBean> filterChapterUpdates(List<PushChapterUpdateBean> chapters) {
        // A new empty list is returned from every early exit, so callers never get null.
        List<PushChapterUpdateBean> res = new ArrayList<>();
        boolean acceptPush = PreferenceUtil.getBoolean("accept_push", true);
        boolean updateNotification = PreferenceUtil.getBoolean("update_notification", true);
        if (!acceptPush || !updateNotification) {
            // 未接受推送或未接受更新消息
            Logger2.warn(TAG, "filter: (p" + acceptPush + "|u" + updateNotification + ")");
            return res;
        }

        long userId = UserManager.getInstance().getCurrentUserId();
        List<BookShelfRecord> shelfRecords = BookShelfManager.getInstance().queryRecordsDeduplicated(userId);
        // Shelf records are indexed by book id for the per-update lookup. Records with bookType 0
        // are left out, so updates for those books are skipped as not on the shelf. If two records
        // share an id, the later one replaces the earlier.
        LongSparseArray<BookShelfRecord> shelfBooks = new LongSparseArray<>(shelfRecords.size());
        for (BookShelfRecord record : shelfRecords) {
            if (record.bookType != 0) {
                shelfBooks.append(record.bookId, record);
            }
        }
        // An empty shelf returns early and skips the notification-record query.
        if (shelfBooks.size() == 0) {
            // 书架里没有书
            Logger2.warn(TAG, "no book in bookshelf!");
            return res;
        }
        List<UpdateNotificationRecord> notificationClosedRecords = UpdateNotificationRecordManager.getInstance().getRecords(userId);
        // Only records with accepted false are indexed. A book with no record, or with an accepted
        // one, still gets notifications.
        LongSparseArray<UpdateNotificationRecord> notificationClosed = new LongSparseArray<>(notificationClosedRecords.size());
        for (UpdateNotificationRecord record : notificationClosedRecords) {
            if (!record.accepted) {
                notificationClosed.append(record.bookId, record);
            }
        }

        for (PushChapterUpdateBean chapter : chapters) {
            long bookId = chapter.bookId;
            BookShelfRecord shelfRecord = shelfBooks.get(bookId);
            if (shelfRecord == null) {
                // 当前书籍不在书架中
                Logger2.warn(TAG, bookId + " not in bookshelf!");
                continue;
            }

            UpdateNotificationRecord updateNotificationRecord = notificationClosed.get(bookId);
            if (updateNotificationRecord != null) {
                // 当前书籍通知已关闭
                Logger2.warn(TAG, bookId + " notification off!");
                continue;
            }

            // 上一次阅读位置
            long latestChapterIndex = ReadingRecordManager.getInstance().getLatestChapterIndex(userId, shelfRecord.bookId, "");
            // 当前推送全局序号
            long inbookIdx = chapter.inBookIdx;
            // 只有阅读历史未超过10章时，进行推送
            boolean readSmallChapters = latestChapterIndex < inbookIdx && inbookIdx - latestChapterIndex <= 10;
            // Worked example: last read index 100 and pushed index 105 give a gap of 5, so the
            // update is pushed. A pushed index of 112 gives a gap of 12 and is dropped. A pushed
            // index of 100 or less is dropped because it is not ahead of the reader.
            Logger2.info(TAG, bookId + " push: " + readSmallChapters + " (r" + latestChapterIndex + "|p" + inbookIdx + ")");
            if (readSmallChapters) {
                res.add(chapter);
            }
        }
        return res;
    }

    public void postChapterNotifications(final List<PushChapterUpdateBean> chapters) {
        // Single.just only starts the chain. Because doOnSuccess sits before observeOn,
        // subscribeOn(io) makes both the map and doOnSuccess run on an io thread, so notifications
        // are shown from that thread. Only the final observer runs on the main thread.
        Single
                .just(true)
                .map(new Function<Boolean, List<PushChapterUpdateBean>>() {
                    @Override
                    public List<PushChapterUpdateBean> apply(Boolean aBoolean) throws Exception {
                        // The filter reads preferences and several managers and is annotated
                        // @WorkerThread, so it must stay inside this io-scheduled step.
                        return filterChapterUpdates(chapters);
                    }
                })
                .doOnSuccess(new Consumer<List<PushChapterUpdateBean>>() {
                    @Override
                    public void accept(List<PushChapterUpdateBean> pushChapterUpdates) throws Exception {
                        if (pushChapterUpdates == null) {
                            return;
                        }
                        for (PushChapterUpdateBean update : pushChapterUpdates) {
                            // buildChapterIntent always sets the intent's data, so getData() below
                            // is non-null and its URI string is what gets reported.
                            Intent intent = buildChapterIntent(update.bookId, update.chapterId);
                            String channelId = ResourceUtil.getString(R.string.channel_chapter_update_id);
                            String channelName = ResourceUtil.getString(R.string.channel_chapter_update_name);
                            NotificationInfo notificationInfo = new NotificationInfo(intent, update.title, update.content, channelId, channelName, update.bookId);
                            NotificationHelper.getInstance().show(notificationInfo);
                            StatsUtils.reportPushThroughReceive(update.title, intent.getData().toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSingleObserver<List<PushChapterUpdateBean>>());
    }

    /**
     * 构造章节push跳转
     *
     * @param bookId    书籍id
     * @param chapterId 章节id
     * @return 点击跳转的{@link Intent}
     */
    private Intent buildChapterIntent(long bookId, long chapterId) {
        // Builds an ACTION_VIEW intent whose data is the /reader route from UriRouter, with query
        // parameters source=chapterPush and bookId.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = UriRouter.uriBuilder("/reader")
                .appendQueryParameter("source", "chapterPush")
                .appendQueryParameter("bookId", String.valueOf(bookId))
                .build();
        intent.setData(uri);
        return intent;
    }
}
