/*
 * Coordinates user feedback: it fetches feedback threads and their messages from the server, sends
 * text, image and log-archive messages, and mirrors messages into a local store whose read flags
 * drive unread state. Store writes made through the single-thread scheduler created in init run
 * one at a time; uploads run on the io scheduler first and then hop to that thread for the store
 * step. An in-memory map from feedback id to an all-read flag is rebuilt from each fetched list
 * and patched by pushes and by markAsRead. Push handlers update the store, then fan out to
 * listener sets on the main thread, and may post a system notification while the app is in the
 * background. init must run before any other method, because the store, services, scheduler and
 * context stay null until then.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.LongSparseArray;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.lanrera.android.log.FileLogSink;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.IOUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.push.notification.NotificationInfo;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackManager {
    private static final FeedbackManager instance = new FeedbackManager();
    /**
     * Maps a feedback id to whether every stored message of that feedback is read. It is written
     * on the scheduler thread and read from callers' threads, so each access synchronizes on the
     * map itself.
     */
    private final LongSparseArray<Boolean> readStatusMap = new LongSparseArray<>();
    /**
     * The listener sets are plain HashSets with no locking. Their add and remove methods are
     * main-thread only, and every notification loop runs on the main thread, so registration and
     * dispatch share one thread.
     */
    private final Set<FeedbackChoiceListener> messageListeners = new HashSet<>();
    private final Set<FeedbackRefreshListener> unreadListeners = new HashSet<>();
    private final Set<FeedbackUpdateListener> readStatusListeners = new HashSet<>();
    private final Set<FeedbackReplyListener> closedListeners = new HashSet<>();
    private final Set<FeedbackWithdrawListener> withdrawListeners = new HashSet<>();
    /**
     * createLogZip zips the archives from these sinks. init adds one sink that writes to a "crash"
     * folder under the app's external files dir.
     */
    private final Set<FileLogSink> logProviders = new HashSet<>();

    /**
     * Lets the posting notifiers be called from any thread by running their listener loops on the
     * main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private FeedbackService feedbackService;
    private FeedbackMessageStore feedbackDao;
    private Scheduler scheduler;
    private Context context;
    private FeedbackService uploadService;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        feedbackDao = AppDatabase.getInstance().getFeedbackDao();
        // A single named thread backs this scheduler, so work subscribed or observed on it runs in
        // submission order, one task at a time.
        scheduler = Schedulers.from(Executors.newSingleThreadExecutor(ThreadUtil.newNamedThreadFactory("FeedbackManager", false)));
        feedbackService = com.lanrera.network.ApiClient.getInstance().getService(FeedbackService.class);
        // A second service instance, obtained with the extra true argument. Only uploadImage uses
        // it; every other call goes through feedbackService.
        uploadService = com.lanrera.network.ApiClient.getInstance().getService(FeedbackService.class, true);
        FileLogSink logProvider = new FileLogSink(context);
        logProvider.setLogDir(new File(context.getExternalFilesDir(null), "crash"));
        logProviders.add(logProvider);
    }

    /**
     * Queries the store directly on the calling thread; unlike most methods here, it is not moved
     * onto the scheduler.
     */
    @WorkerThread
    public int getUnreadCount() {
        return feedbackDao.countUnread();
    }

    /**
     * The request runs on the scheduler. A failed result throws with the server message, which
     * ends the stream in onError. Otherwise each bean's read and closed flags are filled in
     * locally before the list is emitted.
     */
    public Observable<List<FeedbackListBean>> getFeedbackList(int pageNum, int pageSize) {
        return Observable.fromCallable(() -> {
            HttpResultBean<List<FeedbackListBean>> feedbackList = feedbackService.feedbackList(pageNum, pageSize);
            if (feedbackList.isSuccess()) {
                return feedbackList.getValue();
            } else {
                throw new Exception(feedbackList.getMessage());
            }
        }).doOnNext(list -> {
            // The map is cleared first, so after a fetch it holds only the ids of the page just
            // returned. isRead then returns false for ids that appeared only on earlier pages.
            synchronized (readStatusMap) {
                readStatusMap.clear();
            }
            for (FeedbackListBean bean : list) {
                // Reads the store once per bean on the scheduler thread, before the list reaches
                // the subscriber.
                bean.read = isAllMessagesRead(bean.userFeedbackId);
                synchronized (readStatusMap) {
                    readStatusMap.append(bean.userFeedbackId, bean.read);
                }
                bean.closed = isClosedStatus(bean.status);
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Wraps the file as a multipart "file" part typed image/png and sends it through uploadService
     * on the io scheduler. Nothing is stored locally.
     */
    public Observable<HttpResultBean<String>> uploadImage(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return uploadService.uploadImage(part).subscribeOn(Schedulers.io());
    }


    /**
     * Fire-and-forget. On the scheduler it loads the feedback's stored messages, writes back only
     * those whose read flag was false, and then caches the feedback as read. Errors go to the
     * LoggingObserver.
     */
    public void markAsRead(long feedbackId) {
        Observable.fromCallable(new Callable<List<FeedbackMessage>>() {
            @Override
            public List<FeedbackMessage> call() throws Exception {
                return loadMessages();
            }

            public List<FeedbackMessage> loadMessages() throws Exception {
                return feedbackDao.loadByFeedbackId(feedbackId);
            }
        }).doOnNext(new Consumer<List<FeedbackMessage>>() {
            @Override
            public void accept(List<FeedbackMessage> messages) throws Exception {
                for (FeedbackMessage message : messages) {
                    if (!message.read) {
                        message.read = true;
                        feedbackDao.update(message);
                    }
                }
                // The cache flips only after every row update has succeeded; an exception from
                // update leaves the map unchanged.
                synchronized (readStatusMap) {
                    readStatusMap.put(feedbackId, true);
                }
            }
        }).subscribeOn(scheduler).subscribe(new LoggingObserver<>());
    }

    /**
     * Returns true when the map is empty and false as soon as any cached flag is false. Ids that
     * were never cached are not considered.
     */
    public boolean isAllRead() {
        synchronized (readStatusMap) {
            for (int i = 0; i < readStatusMap.size(); i++) {
                Boolean read = readStatusMap.get(readStatusMap.keyAt(i));
                // Every value is stored as a boxed boolean primitive, so this unboxing never meets
                // null.
                if (!read) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * An id missing from the map yields false, the same result as an id cached as unread.
     */
    public boolean isRead(long feedbackId) {
        synchronized (readStatusMap) {
            return readStatusMap.get(feedbackId) != null && readStatusMap.get(feedbackId);
        }
    }

    /**
     * Returns the service's observable subscribed on the scheduler; nothing is written to the
     * store.
     */
    public Observable<HttpResultBean<String>> commitFeedback(String deviceCode, String feedbackBody, List<String> imgs) {
        return feedbackService.commit(deviceCode, feedbackBody, imgs).subscribeOn(scheduler);
    }

    /**
     * Pulls the full thread for one feedback. The network call runs on io; conversion and store
     * writes run on the scheduler. The stream emits whatever loadUnreadByFeedbackId returns after
     * the write. Any upstream error is replaced by the fallback result instead of reaching
     * onError.
     */
    public Observable<List<FeedbackMessage>> refreshMessages(long feedbackId) {
        return Observable.fromCallable(() -> {
            HttpResultBean<FeedbackDetail> detailResult = feedbackService.feedbackDetail(feedbackId, 0);
            if (detailResult.isSuccess()) {
                FeedbackDetail value = detailResult.getValue();
                List<FeedbackDetail.Msg> msgList = value.msg;
                // A null msg list becomes empty, so the feedback's own entry can still be
                // appended.
                if (msgList == null) {
                    msgList = new ArrayList<>();
                }
                // The feedback itself is converted with Msg.from and added as the last entry, so
                // it is stored along with the replies.
                if (value.feedBack != null) {
                    msgList.add(FeedbackDetail.Msg.from(value.feedBack));
                }
                return msgList;
            }
            throw new Exception(detailResult.getMessage());
        }).subscribeOn(Schedulers.io()).observeOn(scheduler).map(msgList -> {
            List<FeedbackMessage> messageList = new ArrayList<>();
            // The current user id is read once per refresh and passed for every converted message.
            long userId = UserManager.getInstance().getCurrentUserId();
            for (FeedbackDetail.Msg msg : msgList) {
                FeedbackMessage message = FeedbackMessage.fromMessage(userId, msg, true);
                messageList.add(message);
            }
            feedbackDao.insertOrReplaceAll(messageList);
            return feedbackDao.loadUnreadByFeedbackId(feedbackId);
        }).onErrorReturn(throwable -> {
            Logger2.debug("FeedbackManager", "getMessageListFromServer: thread = " + Thread.currentThread(), throwable);
            List<FeedbackMessage> messages = feedbackDao.loadUnreadByFeedbackId(feedbackId);
            for (FeedbackMessage message : messages) {
                message.read = true;
            }
            feedbackDao.updateAll(messages);
            return feedbackDao.loadUnreadByFeedbackId(feedbackId);
        });
    }

    /**
     * Posts the text as a multipart "content" field. On success, the returned message is converted
     * and stored before it is emitted, all on the scheduler. A failed result throws with the
     * server message.
     */
    public Observable<FeedbackMessage> sendTextMessage(long feedbackId, String message) {
        return Observable.fromCallable(() -> {
            MultipartBody.Part part = MultipartBody.Part.createFormData("content", message);
            HttpResultBean<FeedbackDetail.Msg> resultBean = feedbackService.sendTextMessage(feedbackId, part, 0);
            if (resultBean.isSuccess()) {
                FeedbackDetail.Msg msg = resultBean.getValue();
                FeedbackMessage feedbackMessage = FeedbackMessage.fromMessage(UserManager.getInstance().getCurrentUserId(), msg, true);
                feedbackDao.insertOrReplace(feedbackMessage);
                return feedbackMessage;
            } else {
                throw new Exception(resultBean.getMessage());
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Stores a pushed message on the scheduler and caches its read flag under its feedback id.
     * Then, on the main thread, it notifies the message and unread listeners, and shows a
     * notification only while the app is in the background.
     */
    public void onReceiveMessagePush(FeedbackDetail.Msg msg) {
        Observable.fromCallable(() -> {
            FeedbackMessage feedbackMessage = FeedbackMessage.fromMessage(UserManager.getInstance().getCurrentUserId(), msg, false);
            feedbackDao.insertOrReplace(feedbackMessage);
            synchronized (readStatusMap) {
                // LongSparseArray.append falls back to put when the key is not larger than every
                // existing key, so an existing entry for this feedback is overwritten.
                readStatusMap.append(feedbackMessage.feedbackId, feedbackMessage.read);
            }
            return feedbackMessage;
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingObserver<FeedbackMessage>() {
            @Override
            public void onNext(FeedbackMessage feedbackMessage) {
                Logger2.debug("FeedbackManager", "onReceivePush: message = " + feedbackMessage);
                dispatchMessage(feedbackMessage);
                if (ActivityTracker.getInstance().isInBackground()) {
                    showNotification(feedbackMessage);
                }
            }
        });
    }

    /**
     * Tapping the notification opens RouterActivity with a /feedback_chat uri that carries the
     * feedback id. The same feedback id is passed as the notification id.
     */
    private void showNotification(FeedbackMessage feedbackMessage) {
        NotificationInfo info = new NotificationInfo();
        Intent feedbackIntent = new Intent(AppHelper.getContext(), RouterActivity.class);
        feedbackIntent.setData(UriRouter.buildUri("/feedback_chat").appendQueryParameter("feedbackId", String.valueOf(feedbackMessage.feedbackId)).build());
        info.setIntent(feedbackIntent)
                .setChannelId("customerFeedback")
                .setChannelName("客服反馈回复")
                .setId(feedbackMessage.feedbackId)
                .setTitle("你有新消息")
                .setContent("客服回复了你的反馈，快去查看>>");
        NotificationHelper.getInstance().show(info);
    }

    /**
     * A null bean is logged and ignored. Otherwise, read-status listeners receive the bean's id
     * field and whether its status is one of the closed values.
     */
    public void onReceiveListPush(FeedbackListBean feedbackListBean) {
        if (feedbackListBean == null) {
            Logger2.debug("FeedbackManager", "FeedbackManager --- onReceivePush(): feedbackListBean == null");
            return;
        } else {
            boolean closed = isClosedStatus(feedbackListBean.status);
            notifyReadStatus(feedbackListBean.id, closed);
        }
    }

    /**
     * On the scheduler, sets status 1 on the stored row selected by withdrawBean.buildId(), then
     * recomputes the feedback's all-read flag and caches it. On the main thread it then notifies
     * withdraw listeners and, 100 ms later, closed listeners.
     */
    public void onReceiveWithdrawPush(final FeedbackWithdrawBean withdrawBean) {
        if (withdrawBean == null) {
            Logger2.debug("FeedbackManager", "FeedbackManager --- onReceivePush(): withdrawBean == null");
            return;
        } else {
            Observable.fromCallable(() -> {
                Logger2.debug("FeedbackManager", "onReceivePush: message = " + withdrawBean);
                int count = feedbackDao.updateStatus(withdrawBean.buildId(), 1);
                Logger2.debug("FeedbackManager", "update feedback message count=" + count);
                boolean read;
                synchronized (readStatusMap) {
                    // A missing id defaults to true here; the old value is used only in the log
                    // line below.
                    read = readStatusMap.get(withdrawBean.feedbackId, true);
                }
                boolean newRead = isAllMessagesRead(withdrawBean.feedbackId);
                Logger2.debug("FeedbackManager", "change feedback read status change:" + read + "->" + newRead);
                synchronized (readStatusMap) {
                    readStatusMap.append(withdrawBean.feedbackId, newRead);
                }
                return true;
            }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingObserver<Boolean>() {
                @Override
                public void onNext(Boolean b) {
                    notifyWithdraw(withdrawBean);
                    notifyFeedbackClosed(withdrawBean.feedbackId);
                }
            });
        }
    }

    /**
     * Zips the sinks' archives and uploads the zip on io as a file message, then converts and
     * stores the returned message on the scheduler. The last argument to sendFileMessage is 2 here
     * and 1 in sendImageMessage. A failure in zipping or in the upload ends the stream in onError.
     */
    public Observable<FeedbackMessage> sendLogFile(long feedbackId) {
        return Observable.fromCallable(() -> {
            File logFile = createLogZip();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/zip"), logFile);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", logFile.getName(), requestBody);
            HttpResultBean<FeedbackDetail.Msg> resultBean = feedbackService.sendFileMessage(feedbackId, part, "", 2);
            if (resultBean.isSuccess()) {
                return resultBean.getValue();
            } else {
                throw new Exception(resultBean.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .map(msg -> {
                    FeedbackMessage feedbackMessage = FeedbackMessage.fromMessage(UserManager.getInstance().getCurrentUserId(), msg, true);
                    feedbackDao.insertOrReplace(feedbackMessage);
                    return feedbackMessage;
                });
    }

    /**
     * Collects one archive per sink and writes them as entries of feedback.zip under the external
     * files dir, deleting each archive after it is copied. The zip is recreated on every call, so
     * only the latest bundle stays on disk.
     */
    private File createLogZip() throws ExecutionException, InterruptedException, IOException {
        List<File> logFiles = new ArrayList<>();

        for (FileLogSink provider : logProviders) {
            File file = provider.archiveLogs();
            Logger2.debug("FeedbackManager", "FeedbackManager --- getLogFile(), file = " + file.getAbsolutePath());
            logFiles.add(file);
        }

        // getExternalFilesDir returns null when shared storage is unavailable; throwing here fails
        // the whole sendLogFile stream.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (null == externalFilesDir) {
            throw new FileNotFoundException("externalFilesDir == null");
        }

        File outputFile = new File(externalFilesDir, "feedback.zip");
        // Deleting first ensures the zip never holds entries from an earlier run.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        outputFile.createNewFile();

        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(outputFile));
            for (File logFile : logFiles) {
                ZipEntry zipEntry = new ZipEntry(logFile.getName());
                // Entries are named by file name alone, so two sinks that produce the same name
                // make putNextEntry throw a duplicate-entry ZipException.
                zipEntry.setSize(logFile.length());
                zipOutputStream.putNextEntry(zipEntry);

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(logFile);
                    IOUtil.copyStream(inputStream, zipOutputStream);
                } finally {
                    IOUtil.closeQuietly(inputStream);
                }
                // An archive is deleted only after its input stream is closed. If copying throws,
                // the loop stops, and that archive and any later ones stay on disk.
                logFile.delete();
            }
        } finally {
            // Closing the zip stream is what finishes the archive, so it has to happen before the
            // file is returned for upload.
            IOUtil.closeQuietly(zipOutputStream);
        }
        return outputFile;
    }

    /**
     * Follows the same flow as sendLogFile, but sends the given file as an image/png part with 1
     * as the last argument. The file is left in place afterwards.
     */
    public Observable<FeedbackMessage> sendImageMessage(long feedbackId, File file) {
        return Observable.fromCallable(() -> {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            HttpResultBean<FeedbackDetail.Msg> resultBean = feedbackService.sendFileMessage(feedbackId, part, "", 1);
            if (resultBean.isSuccess()) {
                return resultBean.getValue();
            } else {
                throw new Exception(resultBean.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .map(msg -> {
                    FeedbackMessage feedbackMessage = FeedbackMessage.fromMessage(UserManager.getInstance().getCurrentUserId(), msg, true);
                    feedbackDao.insertOrReplace(feedbackMessage);
                    return feedbackMessage;
                });
    }

    /**
     * Each message listener receives the message, then the unread listeners are asked to refresh.
     * Both steps repeat for every dispatched message.
     */
    @MainThread
    private void dispatchMessage(FeedbackMessage message) {
        for (FeedbackChoiceListener listener : messageListeners) {
            listener.onFeedbackChosen(message);
        }
        notifyUnreadChanged();
    }

    @MainThread
    public void addMessageListener(FeedbackChoiceListener listener) {
        messageListeners.add(listener);
    }

    @MainThread
    public void removeMessageListener(FeedbackChoiceListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Iterates directly without posting, so callers must already be on the main thread, unlike
     * notifyReadStatus, notifyFeedbackClosed and notifyWithdraw.
     */
    @MainThread
    public void notifyUnreadChanged() {
        for (FeedbackRefreshListener listener : unreadListeners) {
            listener.refreshList();
        }
    }

    @MainThread
    public void addUnreadListener(FeedbackRefreshListener listener) {
        unreadListeners.add(listener);
    }

    @MainThread
    public void removeUnreadListener(FeedbackRefreshListener listener) {
        unreadListeners.remove(listener);
    }

    @MainThread
    public void addReadStatusListener(FeedbackUpdateListener listener) {
        readStatusListeners.add(listener);
    }

    @MainThread
    public void removeReadStatusListener(FeedbackUpdateListener listener) {
        readStatusListeners.remove(listener);
    }

    /**
     * Callable from any thread: the loop is posted to the main looper and reads the listener set
     * only when it runs.
     */
    public void notifyReadStatus(final long feedbackId, final boolean isClosed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FeedbackUpdateListener listener : readStatusListeners) {
                    listener.onFeedbackUpdated(feedbackId, isClosed);
                }
            }
        });
    }

    @MainThread
    public void addClosedListener(FeedbackReplyListener listener) {
        closedListeners.add(listener);
    }

    @MainThread
    public void removeClosedListener(FeedbackReplyListener listener) {
        closedListeners.remove(listener);
    }

    /**
     * Delayed by 100 ms, so when this is called right after notifyWithdraw, which posts without
     * delay, the withdraw listeners run before the closed listeners.
     */
    public void notifyFeedbackClosed(final long feedbackId) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (FeedbackReplyListener listener : closedListeners) {
                    listener.onFeedbackReplied(feedbackId);
                }
            }
        }, 100);
    }

    @MainThread
    public void addWithdrawListener(FeedbackWithdrawListener withdrawListener) {
        withdrawListeners.add(withdrawListener);
    }

    @MainThread
    public void removeWithdrawListener(FeedbackWithdrawListener withdrawListener) {
        withdrawListeners.remove(withdrawListener);
    }

    private void notifyWithdraw(final FeedbackWithdrawBean withdrawBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FeedbackWithdrawListener listener : withdrawListeners) {
                    listener.onWithdrawn(withdrawBean);
                }
            }
        });
    }

    /**
     * Added sinks take part in the next createLogZip.
     */
    public void addLogProvider(@NonNull FileLogSink provider) {
        logProviders.add(provider);
    }

    /**
     * Runs only in SDK-channel builds. It loads all stored messages on the scheduler, finds the
     * newest createTime per feedback on io, and posts those times to getReply. It then stores the
     * returned replies on the scheduler and dispatches each one on the main thread.
     */
    public void syncReplies() {
        if (!BuildFlags.isSdkChannel) {
            return;
        }

        Observable.fromCallable(() -> feedbackDao.loadAll())
                .subscribeOn(scheduler)
                .observeOn(Schedulers.io())
                .map(messages -> {
                    // latest message time per feedback id
                    Map<Long, Long> feedbacks = new HashMap<>();
                    for (FeedbackMessage message : messages) {
                        long key = message.feedbackId;
                        long value = message.createTime;
                        Long temp = feedbacks.get(key);
                        // Example: rows for feedback 7 with times 100, 250 and 180 give {7: 250};
                        // a single row for feedback 9 at time 40 adds {9: 40}.
                        if (temp == null || value > temp) {
                            feedbacks.put(key, value);
                        }
                    }
                    // With no stored messages there is nothing to ask about, so the stream errors
                    // and only the LoggingObserver receives it.
                    if (feedbacks.isEmpty()) {
                        throw new Exception("message list is empty");
                    }

                    // The body sent looks like
                    // [{"userFeedbackId":7,"lastTime":250},{"userFeedbackId":9,"lastTime":40}].
                    // Its order follows HashMap iteration and is not fixed.
                    JSONArray jsonArray = new JSONArray();
                    Set<Map.Entry<Long, Long>> entries = feedbacks.entrySet();
                    for (Map.Entry<Long, Long> entry : entries) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userFeedbackId", entry.getKey());
                        jsonObject.put("lastTime", entry.getValue());
                        jsonArray.put(jsonObject);
                    }
                    String json = jsonArray.toString();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                    HttpResultBean<List<List<FeedbackDetail.Msg>>> result = feedbackService.getReply(requestBody);
                    if (result.isSuccess()) {
                        List<List<FeedbackDetail.Msg>> list = result.getValue();
                        List<FeedbackMessage> feedbackMessages = new ArrayList<>();
                        // The reply groups are flattened into one list in server order. Each reply
                        // is converted with false as the last argument, as pushed messages are.
                        for (List<FeedbackDetail.Msg> msgs : list) {
                            for (FeedbackDetail.Msg msg : msgs) {
                                FeedbackMessage feedbackMessage = FeedbackMessage.fromMessage(UserManager.getInstance().getCurrentUserId(), msg, false);
                                feedbackMessages.add(feedbackMessage);
                            }
                        }
                        return feedbackMessages;
                    } else {
                        throw new Exception(result.getMessage());
                    }
                })
                .observeOn(scheduler)
                .doOnNext(feedbackMessages -> {
                    feedbackDao.insertOrReplaceAll(feedbackMessages);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<List<FeedbackMessage>>() {
                    @Override
                    public void onNext(List<FeedbackMessage> feedbackMessages) {
                        super.onNext(feedbackMessages);

                        // Each reply triggers its own listener round and, in the background, its
                        // own notification. Replies for the same feedback pass the same
                        // notification id.
                        for (FeedbackMessage message : feedbackMessages) {
                            dispatchMessage(message);
                            if (ActivityTracker.getInstance().isInBackground()) {
                                showNotification(message);
                            }
                        }
                    }
                });
    }

    /**
     * Blocking: the request runs on the calling thread. Error types are joined with commas, so [3,
     * 5, 9] gives "3,5,9" and an empty list gives "". The result's value is returned whatever its
     * success flag.
     */
    public Boolean submitChapterFeedback(long bookId, String chapterId, List<Integer> errorTypes, long readLength, String deleteLines) {
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < errorTypes.size(); i++) {
            Integer integer = errorTypes.get(i);
            errors.append(integer);
            if (i != errorTypes.size() - 1) {
                errors.append(",");
            }
        }
        return feedbackService.addChapterFeedback(bookId, chapterId, errors.toString(), readLength, "", "", deleteLines).getValue();
    }

    /**
     * Returns true when no row from loadUnreadByFeedbackId has read false, including when that
     * call returns no rows.
     */
    private boolean isAllMessagesRead(long feedbackId) {
        List<FeedbackMessage> messages = feedbackDao.loadUnreadByFeedbackId(feedbackId);
        for (FeedbackMessage message : messages) {
            if (!message.read) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only statuses 1 and 4 count as closed; any other value is treated as open.
     */
    private boolean isClosedStatus(int status) {
        return status == 1
                || status == 4;
    }
}
