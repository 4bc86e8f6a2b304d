/*
 * Keeps the user's bookshelf in a local database table and mirrors it to a remote shelf service.
 * Adds, deletes, merges and user reassignment run on one dedicated daemon thread. Public entry
 * points either post work to that thread or, when called from another thread, block until it
 * finishes. Each row carries a status (0 synced, 1 waiting to upload, 2 waiting for server
 * deletion) and a book type; uploadAddedBooks and uploadDeletedBooks push pending rows and settle
 * them. Account changes, reconnects and syncBookShelf upload first, then pull the server shelf,
 * and results reach registered callbacks and an outgoing broadcast.
 */
package com.lanrera.zxbook.user.shelf;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.schedulers.SingleScheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingSingleObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

/**
 * Single shared instance that reacts to connectivity and account changes. Callers pass the uid
 * explicitly, with -1 meaning no logged-in user.
 */
public class BookShelfManager implements NetworkMonitor.NetworkListener, UserChangeListener {
    /**
     * Created eagerly when the class loads, so the constructor's listener registrations and
     * lookups happen on first use of the class.
     */
    private static final BookShelfManager instance = new BookShelfManager();
    private BookShelfDao dao;
    private BookShelfService bookShelfService;
    /**
     * A HashSet, so registering the same callback object twice still notifies it only once.
     */
    private Set<BookShelfCallback> listeners = new HashSet<>();
    //线程
    private Scheduler scheduler = new SingleScheduler(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // This name must stay equal to the string checked in isOnSchedulerThread. Otherwise
            // calls made from this thread would block on a task queued behind themselves.
            final Thread thread = new Thread(r, "BookShelfManager-Scheduler-Thread");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static BookShelfManager getInstance() {
        return instance;
    }

    private BookShelfManager() {
        init();
    }

    /**
     * Registers this object for connectivity and account callbacks and fetches the remote service
     * and the DAO. Every other method assumes both fields are set.
     */
    public void init() {
        NetworkMonitor.getInstance().addListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        bookShelfService = ApiClient.getInstance().getService(BookShelfService.class);
        dao = AppDatabase.getInstance().getShelfDao();
    }

    public void addListener(BookShelfCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(BookShelfCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 回调添加记录
     */
    @SuppressLint("CheckResult")
    private void addRecordsSync(boolean log, final List<BookShelfRecord> records) {
        // Broadcasts first, then switches to the main thread so each callback's onSyncResult runs
        // there. insertRecords passes log=true with the new rows; deleteRecordsInternal passes
        // log=false with the requested records.
        sendReadProgressBroadcast(AppHelper.getContext());
        Single.just(records)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                        logRecords(bookShelfRecords, "add");
                        for (BookShelfCallback l : listeners) {
                            l.onSyncResult(log, bookShelfRecords);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError("addRecordsSync exception : " + throwable);
                    }
                });
    }


    /**
     * 回调更新记录
     */
    @SuppressLint("CheckResult")
    private void updateRecordsSync(final List<BookShelfRecord> records) {
        // Uses the same main-thread switch as addRecordsSync, but calls onBooksAdded with the rows
        // merged by saveRecords. An empty list still reaches the callbacks.
        sendReadProgressBroadcast(AppHelper.getContext());
        Single.just(records)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookShelfRecord>>() {
                    @Override
                    public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                        for (BookShelfCallback l : listeners) {
                            l.onBooksAdded(records);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("BookShelfManager", "updateRecordSync exception : " + throwable);
                    }
                });

    }

    /**
     * 回调记录变化
     */
    private void notifyRecordsChanged(List<BookShelfRecord> records) {
        // Runs on the caller's thread. onUserChanged calls it from the main thread with the whole
        // refreshed shelf, which each callback receives through onBooksRemoved.
        sendReadProgressBroadcast(AppHelper.getContext());
        for (BookShelfCallback l : listeners) {
            l.onBooksRemoved(records);
        }
    }

    /**
     * 回调记录变化
     */
    private void notifyListenersRefresh() {
        // Used only when reloading the shelf after an account change fails, so callbacks get a
        // signal with no list.
        for (BookShelfCallback l : listeners) {
            l.onDataChanged();
        }
    }

    /**
     * 更新书的阅读记录
     */
    public void updateBookRecord(final BookShelfRecord bookRecord, final long uid, final boolean autoAddIfNotExist) {
        // Runs on the shelf thread. It copies the folder name from the first stored status 0/1 row
        // so the progress update keeps it, then merges through saveRecords. Only existing rows
        // change, because the merge only updates; autoAddIfNotExist just adds one more broadcast.
        Single.just(true)
                .subscribeOn(scheduler)
                .map(new Function<Boolean, BookShelfRecord>() {
                    @Override
                    public BookShelfRecord apply(Boolean aBoolean) throws Exception {
                        List<BookShelfRecord> records = dao.queryByBook(uid, bookRecord.bookId, new String[]{bookRecord.path}, new int[]{0, 1});

                        if (records.size() > 0) {
                            bookRecord.folderName = records.get(0).folderName;
                        }
                        return bookRecord;
                    }
                })
                .doOnSuccess(new Consumer<BookShelfRecord>() {
                    @Override
                    public void accept(BookShelfRecord bookShelfBook) throws Exception {
                        List<BookShelfRecord> books = new ArrayList<>();
                        books.add(bookShelfBook);
                        saveRecords(books, uid);
                        if (autoAddIfNotExist) {
                            sendReadProgressBroadcast(AppHelper.getApplication());
                        }
                    }
                })
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * 更新书籍的文件夹名称
     *
     * @param records
     * @param folderName
     * @param uid
     */
    public void updateFolderName(final List<BookShelfRecord> records, final String folderName, final long uid) {
        // For each input, the first stored status 0/1 row gets the new folder and the input's
        // addTime. Inputs with no stored row are dropped. The edited rows then pass through
        // saveRecords, which marks them pending upload and tries to push them.
        Single.just(true)
                .subscribeOn(scheduler)
                .map((Function<Boolean, List<BookShelfRecord>>) aBoolean -> {
                    List<BookShelfRecord> bookShelfRecords = new ArrayList<>();
                    for (BookShelfRecord bookShelfRecord : records) {
                        final List<BookShelfRecord> storedRecords = dao.queryByBook(uid, bookShelfRecord.bookId, new String[]{bookShelfRecord.path}, new int[]{0, 1});
                        if (storedRecords.size() > 0) {
                            storedRecords.get(0).folderName = folderName;
                            storedRecords.get(0).addTime = bookShelfRecord.addTime;
                            Logger2.debug("BookShelfManager", "updateBookRecordFolderName : " + storedRecords.get(0));
                            bookShelfRecords.add(storedRecords.get(0));
                        }
                    }
                    return bookShelfRecords;
                })
                .doOnSuccess((Consumer<List<BookShelfRecord>>) bookShelfRecords -> saveRecords(bookShelfRecords, uid))
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * Merges each record into its stored rows and reports every touched row to the callbacks,
     * which can be several rows per input or none. It then tries to upload pending additions.
     * Callers run it on the shelf thread.
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    private void saveRecords(final List<BookShelfRecord> records, final long uid) {
        final List<BookShelfRecord> notifyRecords = new ArrayList<>();
        for (BookShelfRecord in : records) {
            final List<BookShelfRecord> out = mergeRecordIntoLocal(in, uid);
            notifyRecords.addAll(out);
        }
        updateRecordsSync(notifyRecords);
        uploadAddedBooks(uid);

    }

    /**
     * Copies name, reading position, folder and addTime onto every stored status 0/1 row for the
     * same book and path. It resets updateChapters and sets status 1 so uploadAddedBooks picks the
     * row up. If the batch update throws, the error is only logged and the modified rows are still
     * returned.
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    private List<BookShelfRecord> mergeRecordIntoLocal(BookShelfRecord record, final long uid) {
        final long bookId = record.bookId;
        final String bookPath = record.path;
        List<BookShelfRecord> records = dao.queryByBook(uid, bookId, new String[]{bookPath}, new int[]{0, 1});
        try {
            for (BookShelfRecord e : records) {
                e.addTime = record.addTime;
                e.bookName = record.bookName;
                e.lastUpdateChapter = record.lastUpdateChapter;
                e.updateChapters = 0;
                e.chapterId = record.chapterId;
                e.paragraphIndex = record.paragraphIndex;
                e.wordIndex = record.wordIndex;
                e.charIndex = record.charIndex;
                e.status = 1;
                e.folderName = record.folderName;
                //先从分销渠道到转到联网渠道
                if (e.bookType == 2
                        || e.bookType == 3) {
                    // Turning types 2 and 3 into type 1 lets the status-1, type-1 upload query
                    // treat the row like any online book; the bookmark is cleared at the same
                    // time.
                    e.bookType = 1;
                    e.bookMark = null;
                    Logger2.debug("BookShelfManager", "package or inner book to online bookId = "
                            + bookId + " bookName = " + e.bookName);
                }
            }
            dao.updateAll(records);
        } catch (Exception e) {
            Logger2.error("BookShelfManager", "updateRecordSync db exception : " + e);
        }
        return records;
    }

    /**
     * 异步增加记录
     */
    public void addRecordAsync(BookShelfRecord record, long uid) {
        List<BookShelfRecord> in = new ArrayList<>();
        in.add(record);
        addRecordsAsync(in, uid);
    }

    /**
     * 添加记录，同步到服务端
     * <p>
     */
    public void addRecord(BookShelfRecord record, long uid) {
        // Blocks until the insert and the upload attempt finish on the shelf thread.
        List<BookShelfRecord> in = new ArrayList<>();
        in.add(record);
        addRecords(in, uid);
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    private boolean uploadAddedBooks(long uid) {
        // Returns true when nothing is pending or the upload succeeds. It returns false for uid
        // -1, an empty JSON string or any error, and syncBookShelf stops on false. Rows of uid -1
        // wait for assignRecordsToUser after login.
        if (uid == -1L) {
            return false;
        }
        try {
            // Two groups are sent: type 1 rows with status 1, and type 2 or 3 rows (status 0 or 1)
            // that already have a reading record for this user. Package rows without a reading
            // record stay local.
            List<BookShelfRecord> addRecords = dao.query(uid, new int[]{1}, new int[]{1});
            List<BookShelfRecord> recordList = dao.query(uid, new int[]{0, 1}, new int[]{2, 3});
            Logger2.debug("BookShelfManager", "upload add books  packageRecords = " + recordList);
            List<BookShelfRecord> readingRecords = new ArrayList<>();
            for (BookShelfRecord record : recordList) {
                if (ReadingRecordManager.getInstance().hasRecord(uid, record.bookId, "")) {
                    readingRecords.add(record);
                }
            }
            List<BookShelfRecord> temp = new ArrayList<>();
            temp.addAll(addRecords);
            temp.addAll(readingRecords);
            if (temp.isEmpty()) {
                Logger2.debug("BookShelfManager", "upload added books is empty");
                return true;
            }
            Logger2.debug("BookShelfManager", "upload added books = " + temp);
            String json = JsonUtil.toJson(temp);
            if (TextUtils.isEmpty(json)) {
                Logger2.logError("uploadReadHistory: json is empty");
                return false;
            }
            Logger2.debug("BookShelfManager", "upload added books json = " + json);
            // Both groups go in one JSON body, and the service call completes on this thread
            // before the result is checked.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            HttpResultBean resultBean = bookShelfService.addOrUpdateShelfBooks(requestBody);
            // On success every sent row becomes type 1 with status 0, so later uploads skip it and
            // a sync can replace it with the server copy. A failed result is thrown into the
            // catch, leaving the rows unchanged for the next reconnect, add or sync to retry.
            if (resultBean.isSuccess()) {
                for (BookShelfRecord record : temp) {
                    //本地记录同步到线上后，分销渠道也变更为联网类型
                    record.status = 0;
                    record.bookType = 1;
                }
                dao.updateAll(temp);
            } else {
                throw new IllegalStateException("BookShelfService addBooks fail" + resultBean.getMessage());
            }
            return true;
        } catch (Exception e) {
            Logger2.error("BookShelfManager", "uploadAddBooks error " + e);
            return false;
        }
    }

    /**
     * 删除书籍
     */
    public void deleteRecordAsync(BookShelfRecord record, long uid) {
        List<BookShelfRecord> list = new ArrayList<>();
        list.add(record);
        deleteRecordsAsync(list, uid);
    }


    /**
     * 批量添加记录（异步）
     */
    public void addRecordsAsync(final List<BookShelfRecord> records, final long uid) {
        // Posts addRecords to the shelf thread and returns at once. addRecords then finds itself
        // on that thread and runs insertRecords inline. Errors only reach LoggingSingleObserver.
        Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ret) throws Exception {
                        addRecords(records, uid);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new LoggingSingleObserver());
    }


    /**
     * Identifies the shelf thread by name. A blocking call on the single-thread scheduler from its
     * own thread would wait on a task queued behind the current one and never finish.
     */
    private boolean isOnSchedulerThread() {
        return Thread.currentThread().getName().equals("BookShelfManager-Scheduler-Thread");
    }

    /**
     * 批量添加记录（同步）
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    public void addRecords(final List<BookShelfRecord> records, final long uid) {
        // From any other thread the caller blocks until insertRecords returns, as the WorkerThread
        // annotation implies.
        if (isOnSchedulerThread()) {
            insertRecords(records, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    insertRecords(records, uid);
                    return true;
                }
            }).subscribeOn(scheduler)
                    .blockingFirst();
        }
    }

    /**
     * Records already on the shelf with status 0 or 1 are skipped, so repeated adds are ignored; a
     * row waiting for server deletion is not counted. New rows get the uid, the current time and
     * status 1 for type 1 or 0 otherwise, so only online books wait for upload.
     */
    private void insertRecords(List<BookShelfRecord> records, long uid) {
        List<BookShelfRecord> nRecords = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (!hasRecord(record.bookId, record.path, uid)) {
                //联网书籍标记为待上传，其他书籍标记为已同步
                if (record.bookType == 1) {
                    record.status = 1;
                } else {
                    record.status = 0;
                }
                record.uid = uid;
                record.addTime = System.currentTimeMillis();
                nRecords.add(record);
                //dao只加入到本地，不管是否被添加成功了
                dao.insert(record);
            }
        }
        // Callbacks and the broadcast fire only when something was inserted. The upload attempt
        // runs either way, so earlier pending rows get another try.
        if (!nRecords.isEmpty()) {
            addRecordsSync(true, nRecords);
            sendReadProgressBroadcast(AppHelper.getApplication());
        }
        uploadAddedBooks(uid);
    }


    /**
     * 批量删除记录（异步）
     */
    public void deleteRecordsAsync(final List<BookShelfRecord> records, final long uid) {
        // Same pattern as addRecordsAsync: queued on the shelf thread, returns immediately, errors
        // only logged.
        Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ret) throws Exception {
                        deleteRecords(records, uid);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * 批量删除记录（同步）
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    public void deleteRecords(final List<BookShelfRecord> records, final long uid) {
        // Same thread handling as addRecords: runs inline on the shelf thread, otherwise blocks
        // until deleteRecordsInternal returns.
        if (isOnSchedulerThread()) {
            deleteRecordsInternal(records, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    deleteRecordsInternal(records, uid);
                    return true;
                }
            }).subscribeOn(scheduler)
                    .blockingFirst();
        }

    }

    /**
     * Sends the action to one named package only, using the context the caller passes; nothing
     * here checks whether a receiver exists.
     */
    private void sendReadProgressBroadcast(Context context) {
        Intent intent = new Intent("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED");//广播到负一屏
        intent.setPackage("com.meizu.assistant");//指定广播给负一屏
        intent.addFlags(285212672);
        context.sendBroadcast(intent);
    }

    /**
     * First removes cached chapter text by path, skipping null entries. The uid is then set on
     * every requested record before those records are matched and handed to callbacks.
     */
    private void deleteRecordsInternal(List<BookShelfRecord> deleteRecords, long uid) {
        for (BookShelfRecord deleteRecord : deleteRecords) {
            if (deleteRecord != null) {
                LocalTextChapter.delete(deleteRecord.path);
            }
        }
        for (BookShelfRecord bookShelfRecord : deleteRecords) {
            bookShelfRecord.uid = uid;
        }

        // Matching uses BookShelfRecord.equals against every stored status 0/1 row of any type.
        // Types 0, 2 and 3, and every row of uid -1, are deleted outright. Other rows become
        // status 2 so uploadDeletedBooks removes them on the server first. For example, deleting a
        // type 1 book while logged in leaves a status 2 row that hasRecord no longer sees.
        List<BookShelfRecord> records = dao.query(uid, new int[]{0, 1}, getAllBookTypes());
        List<BookShelfRecord> notifyRecords = new ArrayList<>();
        boolean deleted = false;
        for (BookShelfRecord r : records) {
            if (deleteRecords.contains(r)) {
                if (r.bookType == 0
                        || r.bookType == 3
                        || r.bookType == 2
                        || uid == -1L) {
                    dao.delete(r);
                } else {
                    //联网章节设置为待删除，等待网络恢复再进行删除，如果在未登录状态下退出登录，在找到这本书也要将其添加到待删除列表
                    r.status = 2;
                    dao.update(r);
                }
                notifyRecords.add(r);
                deleted = true;
            }
        }

        logRecords(notifyRecords, "delete final records");
        //删除完成之后，找到和这本书有关的阅读记录，全部删除
        if (deleted) {
            for (BookShelfRecord record : notifyRecords) {
                ReadingRecord deleteRecord = ReadingRecordManager.getInstance().getRecord(record.uid, record.bookId, record.path);
                ReadingRecordManager.getInstance().deleteRecord(deleteRecord);
            }
            addRecordsSync(false, deleteRecords);
            sendReadProgressBroadcast(AppHelper.getApplication());
        }
        uploadDeletedBooks(uid);
    }

    /**
     * Writes one debug line per record, prefixed with the given label.
     */
    void logRecords(List<BookShelfRecord> records, String name) {
        for (BookShelfRecord r : records) {
            Logger2.debug("BookShelfManager", name + " record: " + r);
        }
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    private boolean uploadDeletedBooks(long uid) {
        // Sends the ids of type 1 rows with status 2 as strings. Rows are deleted locally only
        // after the server reports success, so a failure keeps them at status 2 for the next
        // reconnect, delete or sync. Returns true when nothing is pending or on success, and false
        // for uid -1 or any error.
        if (uid == -1L) {
            return false;
        }
        try {
            List<BookShelfRecord> records = dao.query(uid, new int[]{2}, new int[]{1});
            if (records.isEmpty()) {
                Logger2.debug("BookShelfManager", "upload deleted books is empty");
                return true;
            }
            List<String> uploadIds = toBookIdStrings(records);
            HttpResultBean resultBean = bookShelfService.delShelfBooks(uploadIds);
            if (resultBean.isSuccess()) {
                dao.deleteAll(records);
            } else {
                throw new IllegalStateException("BookShelfService delBooks fail " + resultBean.getMessage());
            }
            return true;
        } catch (Exception e) {
            Logger2.error("BookShelfManager", "uploadDeleteBooks error " + e.getMessage());
            return false;
        }
    }

    @NonNull
    private List<String> toBookIdStrings(List<BookShelfRecord> records) {
        List<String> uploadIds = new ArrayList<>();
        for (BookShelfRecord record : records) {
            uploadIds.add(String.valueOf(record.bookId));
        }
        return uploadIds;
    }

    /**
     * 获取用户的加入记录(异步)
     */
    public Observable<List<BookShelfRecord>> queryRecordsAsync(final long uid) {
        // A cold observable: the query runs on the shelf thread at each subscription. It covers
        // status 0 and 1 rows of every type, so rows waiting for deletion are hidden.
        return queryRecordsByStatusAsync(uid, new int[]{1, 0}, getAllBookTypes());
    }

    /**
     * 获取用户的加入记录(同步)
     */
    public List<BookShelfRecord> queryRecordsDeduplicated(long uid) {
        // Runs on the caller's thread and also deletes duplicates from the table. A record is
        // dropped when an equal record appears later in the list. For example, [A, B, A2] with A
        // equal to A2 deletes A and returns [B, A2].
        List<BookShelfRecord> queryRecords = queryRecords(uid,
                new int[]{1, 0},
                getAllBookTypes());
        List<BookShelfRecord> deduplicateRecords = new ArrayList<>();
        int recordSize = queryRecords.size();
        for (int i = 0; i < recordSize; i++) {
            final BookShelfRecord queryRecord = queryRecords.get(i);
            if (hasDuplicateAfter(queryRecord, i, queryRecords)) {
                deduplicateRecords.add(queryRecord);
            }
        }
        if (!deduplicateRecords.isEmpty()) {
            dao.deleteAll(deduplicateRecords);
            for (BookShelfRecord deduplicateRecord : deduplicateRecords) {
                queryRecords.remove(deduplicateRecord);
            }
        }
        return queryRecords;
    }

    /**
     * Returns a fresh array on each call, listing every type value this class distinguishes.
     */
    private int[] getAllBookTypes() {
        return new int[]{0, 1, 2, 3};
    }

    /**
     * Only later positions are scanned, so the last record of an equal group is never reported and
     * survives. The full pass is quadratic in list length.
     */
    private boolean hasDuplicateAfter(BookShelfRecord queryRecord, int currentIndex, List<BookShelfRecord> queryRecords) {
        for (int i = currentIndex + 1; i < queryRecords.size(); i++) {
            if (queryRecord.equals(queryRecords.get(i))) {
                return true;
            }
        }
        return false;
    }

    private Observable<List<BookShelfRecord>> queryRecordsByStatusAsync(final long uid, final int[] states, final int[] types) {
        return Observable.create(new ObservableOnSubscribe<List<BookShelfRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookShelfRecord>> emitter) throws Exception {
                emitter.onNext(queryRecords(uid, states, types));
                emitter.onComplete();
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Copies the DAO result into a new ArrayList, so callers such as queryRecordsDeduplicated can
     * remove entries. Runs on the caller's thread.
     */
    @NonNull
    public List<BookShelfRecord> queryRecords(long uid, int[] states, int[] types) {
        List<BookShelfRecord> select = dao.query(uid, states, types);
        List<BookShelfRecord> shelfRecords = new ArrayList<>();
        shelfRecords.addAll(select);
        return shelfRecords;
    }

    //查询书架记录
    @WorkerThread
    public BookShelfRecord findRecord(long bookId, String path, long uid) {

        // Returns the first status 1 or 0 row, or null when there is none; rows waiting for
        // deletion are not found.
        List<BookShelfRecord> records = dao.queryByBook(uid, bookId, new String[]{path}, new int[]{1, 0});
        if (records == null || records.isEmpty()) {
            return null;
        }
        return records.get(0);
    }

    @WorkerThread
    public boolean isInShelf(long uid, BookModel2 book) {
        // Online books are matched by id with an empty path, and local books by path with id 0.
        // Any other model is checked with id 0 and an empty path.
        final long bookId = book instanceof OnlineBook ? ((OnlineBook) book).getBookId() : 0;
        final String path = book instanceof LocalBook ? ((LocalBook) book).getPath() : "";
        return hasRecord(bookId, path, uid);
    }

    @WorkerThread
    public boolean hasRecord(long bookId, String path, long uid) {
        // A null DAO result counts as not on the shelf.
        List<BookShelfRecord> records = dao.queryByBook(uid, bookId, new String[]{path}, new int[]{1, 0});
        return records != null && !records.isEmpty();
    }


    /**
     * 将未登录时的记录分配给该用户，该用户已有的记录直接删除
     */
    @SuppressLint("CheckResult")
    @WorkerThread
    public void assignRecordsToUserAsync(final long uid) {
        // Blocks until assignRecordsToUser finishes, unless it is already running on the shelf
        // thread.
        if (isOnSchedulerThread()) {
            assignRecordsToUser(uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    assignRecordsToUser(uid);
                    return true;
                }
            }).subscribeOn(scheduler)
                    .blockingFirst();
        }
    }

    private void assignRecordsToUser(long uid) {
        // Takes every uid -1 row in status 0, 1 or 2. If the user already has the book with status
        // 0 or 1, the anonymous copy is deleted. Otherwise the row moves to the user with its
        // status unchanged, so pending additions or deletions are uploaded under the new uid.
        final List<BookShelfRecord> records = dao.query(-1L, new int[]{1, 2, 0}, getAllBookTypes());
        for (BookShelfRecord e : records) {
            if (hasRecord(e.bookId, e.path, uid)) {
                //已经添加过了，不再分配，直接删除
                dao.delete(e);
            } else {
                e.uid = uid;
                dao.update(e);
            }
        }
    }

    /**
     * A cold chain subscribed on the shelf thread: upload additions, upload deletions, pull the
     * server shelf, rebuild the synced online rows, then emit the refreshed list. Any failing step
     * errors the whole chain, so local rows are replaced only after pending changes reach the
     * server; uid -1 fails at once.
     */
    public Observable<List<BookShelfRecord>> syncBookShelf(final long uid) {
        return Observable.just(true)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        //先保证未登录状态下添加的书籍，在账户上进行添加
                        if (uid == -1L) {
                            throw new IllegalStateException("syncBookShelf user not login");
                        }
                        if (uploadAddedBooks(uid)) {
                            return Observable.just(true);
                        } else {
                            throw new IllegalStateException("syncBookShelf upload added books record fail");
                        }
                    }
                }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (uploadDeletedBooks(uid)) {
                            return Observable.just(true);
                        } else {
                            throw new IllegalStateException("syncBookShelf upload deleted books record fail");
                        }
                    }
                }).flatMap(
                        new Function<Boolean, ObservableSource<HttpResultBean<List<BookShelfBean>>>>() {
                            @Override
                            public ObservableSource<HttpResultBean<List<BookShelfBean>>> apply(Boolean aBoolean) throws Exception {
                                return bookShelfService.pullShelfBooks();
                            }
                        }).flatMap(new Function<HttpResultBean<List<BookShelfBean>>, ObservableSource<List<BookShelfRecord>>>() {
                    @Override
                    public ObservableSource<List<BookShelfRecord>> apply(HttpResultBean<List<BookShelfBean>> listHttpResultBean) throws Exception {
                        if (listHttpResultBean.isSuccess()) {
                            List<BookShelfRecord> insertRecords = new ArrayList<>();
                            // The synced online rows are read before they are deleted, so their
                            // chapter count, add time and fallback fields can be reused for the
                            // server copies.
                            List<BookShelfRecord> localAutoAddNetworks = dao.query(uid, new int[]{0}, new int[]{1});
                            for (BookShelfBean book : listHttpResultBean.getValue()) {
                                BookShelfRecord record = new BookShelfRecord(book.bookId, uid, book.name, book.lastChapterInBookIdx,
                                        book.author, "", book.coverUrl, 1, 0,
                                        System.currentTimeMillis(), book.chapterId, book.paragraphIndex, book.wordIndex, book.charIndex, book.folderName);
                                BookShelfRecord localRecord = findLocalRecord(localAutoAddNetworks, record.bookId);
                                if (localRecord != null) {
                                    //保证先取出来之后，再删除数据库
                                    record.updateChapters = record.lastUpdateChapter - localRecord.lastUpdateChapter;
                                    Logger2.debug("BookShelfManager", "sync server record : " + record + " local record : " + localRecord);
                                    //更新书籍信息
                                    record.lastUpdateChapter = localRecord.lastUpdateChapter;
                                    record.addTime = localRecord.addTime;
                                    record.image = TextUtils.isEmpty(book.coverUrl) ? localRecord.image : book.coverUrl;
                                    record.bookName = TextUtils.isEmpty(book.name) ? localRecord.bookName : book.name;
                                    record.auth = TextUtils.isEmpty(book.author) ? localRecord.auth : book.author;
                                    // Server text fields win unless empty, and position fields win
                                    // unless zero; a server chapterId of 0 keeps the local
                                    // chapterId. The folder name is always taken from the server.
                                    record.chapterId = book.chapterId != 0 ? book.chapterId : localRecord.chapterId;
                                    record.paragraphIndex = book.paragraphIndex != 0 ? book.paragraphIndex : localRecord.paragraphIndex;
                                    record.wordIndex = book.wordIndex != 0 ? book.wordIndex : localRecord.wordIndex;
                                    record.charIndex = book.charIndex != 0 ? book.charIndex : localRecord.charIndex;
                                    record.folderName = book.folderName;
                                }
                                insertRecords.add(record);
                            }
                            //打包渠道拉到和打包输入相同的书籍，添加进来之后需要删除打包渠道列表
                            List<BookShelfRecord> localPackages = dao.query(uid, new int[]{0, 1}, new int[]{2, 3});
                            List<BookShelfRecord> deleteLocalBooks = new ArrayList<>();
                            for (BookShelfBean book : listHttpResultBean.getValue()) {
                                for (BookShelfRecord localPackage : localPackages) {
                                    if (localPackage.bookId == book.bookId) {
                                        deleteLocalBooks.add(localPackage);
                                    }
                                }
                            }
                            if (!deleteLocalBooks.isEmpty()) {
                                logRecords(deleteLocalBooks, "delete repeat package books");
                                dao.deleteAll(deleteLocalBooks);
                            }

                            //清理本地自动添加到书架的联网渠道的书籍
                            logRecords(localAutoAddNetworks, "sync delete local");
                            // Deleting and then inserting replaces the synced online rows
                            // wholesale, so a book missing from the server list disappears
                            // locally. Rows in other statuses or types are kept.
                            dao.deleteAll(localAutoAddNetworks);
                            //将线上的书籍找个位置放起来，当做本地书籍被记录在dao里面
                            logRecords(insertRecords, "sync server insert");
                            dao.insertAll(insertRecords);
                            // The emitted list comes from queryRecordsAsync, so it holds status
                            // 0/1 rows of every type.
                            return queryRecordsAsync(uid);
                        } else {
                            throw new IllegalStateException("syncBookShelf pullAllBooks fail " + listHttpResultBean.getMessage());
                        }
                    }

                    private BookShelfRecord findLocalRecord(List<BookShelfRecord> localAutoAddNetworks, long bookId) {
                        for (BookShelfRecord localAutoAddNetwork : localAutoAddNetworks) {
                            if (localAutoAddNetwork.bookId == bookId) {
                                return localAutoAddNetwork;
                            }
                        }
                        return null;
                    }
                }).subscribeOn(scheduler);
    }

    @Override
    public void onNetworkChanged() {
        // Only a report of being connected triggers uploads; disconnections do nothing.
        if (NetworkMonitor.getInstance().isConnected()) {
            Logger2.debug("BookShelfManager", "onConnection change sync");
            uploadPendingChanges();
        }
    }

    private void uploadPendingChanges() {

        // Reads the current uid when the task runs on the shelf thread. Additions are uploaded
        // before deletions, and both results are ignored, so one failing does not stop the other.
        Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ret) throws Exception {
                        long uid = UserManager.getInstance().getCurrentUserId();
                        uploadAddedBooks(uid);
                        uploadDeletedBooks(uid);
                        return true;
                    }
                })
                .subscribeOn(scheduler)
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * Public entry that runs the same refresh as an account-change callback.
     */
    public void handleUserChanged(User user) {
        onUserChanged(user);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUserChanged(final User user) {
        // For a logged-in user a sync error falls back to the local deduplicated list, and either
        // list reaches notifyRecordsChanged on the main thread. The error consumer runs only if
        // the fallback itself fails, and then only notifyListenersRefresh fires.
        if (user != null) {
            syncBookShelf(user.id)
                    .onErrorReturn(new Function<Throwable, List<BookShelfRecord>>() {
                        @Override
                        public List<BookShelfRecord> apply(Throwable throwable) throws Exception {
                            return queryRecordsDeduplicated(user.id);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BookShelfRecord>>() {
                        @Override
                        public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                            notifyRecordsChanged(bookShelfRecords);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger2.error("BookShelfManager", "on user change sync exception : " + throwable, throwable);
                            notifyListenersRefresh();
                        }
                    });
        } else {
            // With no user, the uid -1 rows are reloaded without contacting the server.
            queryRecordsAsync(-1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BookShelfRecord>>() {
                        @Override
                        public void accept(List<BookShelfRecord> bookShelfRecords) throws Exception {
                            notifyRecordsChanged(bookShelfRecords);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger2.error("BookShelfManager", "on user null change sync exception : " + throwable);
                            notifyListenersRefresh();
                        }
                    });
        }
    }
}
