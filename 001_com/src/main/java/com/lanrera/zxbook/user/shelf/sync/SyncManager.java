/*
 * Process-wide singleton that coordinates book sync for the current user: it keeps in-memory
 * upload and download sets and a key-to-path map, and hands persistence and network work to a
 * SyncPresenter. init must run first, since it registers the user-change listener, creates the
 * presenter and loads the key-to-path map on an io thread. A user change clears the in-memory
 * state and reloads it for the new user id. Download state is set in downloadBooks and cleared in
 * onDownloadSuccess or onDownloadFail, and upload state brackets the blocking upload call.
 */
package com.lanrera.zxbook.user.shelf.sync;

import io.reactivex.Observable;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SyncManager {
    /**
     * Last merge result from refreshSyncItems; onDownloadSuccess searches it for the downloaded
     * book's read position.
     */
    List<SyncItem> syncItems = Collections.emptyList();
    /**
     * Server key to local path for books known to be synced, filled from stored local records and
     * updated by upload, download, delete and removeRecords.
     */
    HashMap<String, String> pathByUuid = new HashMap<>();
    HashSet<String> uploading = new HashSet<>();
    /**
     * Keys of books whose download has started and has not yet succeeded or failed.
     */
    HashSet<String> downloading = new HashSet<>();
    SyncPresenter syncPresenter;
    /**
     * Volatile because the listener and init write it under the lock, while countPending,
     * isBookLocal and onDownloadSuccess read it without the lock.
     */
    private volatile long userId;

    public static SyncManager getInstance() {
        return SyncManager.SingletonHolder.INSTANCE;
    }

    /**
     * Registers user change listeners.
     */
    private void registerUserListener() {
        UserManager.getInstance()
                .addUserChangeListener(new UserChangeListener() {
                    @Override
                    public void onUserChanged(User user) {
                        synchronized (SyncManager.this) {
                            // A logged-out user maps to -1, so state is reloaded from the entries
                            // stored under -1.
                            userId = user == null ? -1 : user.id;
                            reload(userId);
                        }
                    }
                });
    }

    private void loadBookPaths(long userId) {
        List<SyncItem> records = SyncPresenter.loadLocalRecords(userId);
        for (SyncItem record : records) {
            // Records stored by addLocalRecord carry their key, so getKey returns it here rather
            // than a fresh UUID.
            pathByUuid.put(record.getKey(), record.path);
        }
    }

    public boolean uploadBook(String bookKey, String path) {
        // The path is marked before the network call so isUploading and isUploadQueueFull see it
        // while the upload runs.
        synchronized (this) {
            bookKeyByPath.put(path, bookKey);
            uploading.add(path);
        }
        // Runs outside the lock because it blocks for the whole upload; holding the lock would
        // stall every synchronized method meanwhile.
        boolean ret = syncPresenter.uploadBook(bookKey, path);
        synchronized (this) {
            // Unmarked on both outcomes; only a success records the key-to-path mapping.
            uploading.remove(path);

            if (ret) {
                pathByUuid.put(bookKey, path);
            }
        }
        return ret;
    }

    public @NonNull
    List<SyncItem> refreshSyncItems() {
        syncItems = syncPresenter.mergeSyncItems();
        return syncItems;
    }

    public @NonNull
    List<SyncItem> getLocalRecords() {
        return syncPresenter.getExistingSyncItems();
    }


    public boolean deleteBook(String key, long userId) {
        // The server delete comes first. The local record, cached remote key and path mapping are
        // dropped only when it succeeds, so a failed delete leaves local state as it was.
        boolean ret = SyncApiWrapper.delBook(key);
        if (ret) {
            removeLocalRecord(key, userId);
            syncPresenter.removeRemoteBook(key, userId);
            pathByUuid.remove(key);
        }
        return ret;
    }

    public void removeLocalRecord(String key, long userId) {
        syncPresenter.removeLocalRecord(key, userId);
    }

    public void addLocalRecord(String key, String path, long userId) {
        syncPresenter.addLocalRecord(key, path, userId);
    }

    public void uploadReadRecord(String key, ReadPosition readPosition) {
        syncPresenter.uploadReadRecord(key, readPosition);
    }

    public void syncReadPosition(String path, ReadPosition readPosition) {
        syncPresenter.syncReadPosition(path, readPosition);
    }

    public void downloadBooks(ArrayList<SyncDownloadItem> value, SyncPresenter.DownloadCallback callback) {
        synchronized (this) {
            for (SyncDownloadItem item : value) {
                // Keys are marked before any download starts so isDownloading is true right away;
                // onDownloadSuccess or onDownloadFail unmark them.
                downloading.add(item.book.getKey());
            }
        }
        syncPresenter.downloadBooks(value, callback);
    }

    public static boolean isReadableFile(File f) {
        return f.exists() && f.canRead();
    }

    public boolean isDownloading(String uuid) {
        for (String val : downloading) {
            if (TextUtils.equals(uuid, val)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSyncSkipped(String path) {
        return isSyncSkipped(new File(path));
    }

    public boolean isSyncSkipped(File f) {
        // Skipped when the file is missing, unreadable or larger than the configured threshold in
        // MiB. When the setting yields 10, the limit is 10 × 1024 × 1024 = 10,485,760 bytes.
        // SyncPresenter.isFileSyncable is its exact inverse.
        return !isReadableFile(f) ||
                f.length() > 1024L
                        * 1024
                        * Config.SYNC_SIZE_THRESHOLD.getIntValue(10);
    }

    public boolean isUploadQueueFull() {
        // Counts uploads in progress plus keys in the cached remote set. For example, 1 upload and
        // 2 cached keys give 3, which exceeds 2, so the queue reports full.
        return countPending() > 2;
    }

    private int countPending() {
        return uploading.size() + syncPresenter.loadRemoteBooks(userId).size();
    }

    public boolean isUploading(String path) {
        return uploading.contains(path);
    }

    public boolean isBookLocal(String bookPath) {
        return syncPresenter.containsLocalPath(bookPath, userId);
    }

    private static class SingletonHolder {
        private static final SyncManager INSTANCE = new SyncManager();
    }

    public synchronized void clear() {
        pathByUuid.clear();
        syncItems.clear();
        uploading.clear();
        downloading.clear();
        bookKeyByPath.clear();
    }

    public synchronized void reload(long userId) {
        clear();
        loadBookPaths(userId);
    }

    public void init() {
        registerUserListener();
        syncPresenter = new SyncPresenter(AppHelper.getContext());
        // Observable.empty completes as soon as it is subscribed, so doOnComplete just runs the
        // load on an io thread without blocking init.
        Observable.empty()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(() -> {
                    synchronized (this) {
                        userId = UserManager.getInstance().getCurrentUserId();
                        loadBookPaths(userId);
                    }
                })
                .subscribe();
    }

    public void refreshRemote(long userId) {
        // fetchRemoteBooks refreshes the cached remote key set on an io thread; because
        // fetchSyncBooks rethrows, its errors reach the logging error handler.
        Observable.empty()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(() -> syncPresenter.fetchRemoteBooks(userId))
                .subscribe(o -> {
                }, throwable -> Logger2.error("SyncManager", "refreshRemote: ", throwable));
    }

    void onDownloadSuccess(String targetPath, String bookKey) {
        Logger2.debug("SyncManager", "onDownloadSuccess: uuid: " + bookKey + " path: " + targetPath);
        synchronized (this) {
            this.downloading.remove(bookKey);
            pathByUuid.put(bookKey, targetPath);
        }
        // Persists under the field userId, while the shelf record below uses the current user id
        // from UserManager.
        addLocalRecord(bookKey, targetPath, userId);

        // The display name is the file name without its last extension, so
        // "/sdcard/zx_sync/k1/novel.txt" gives "novel". A name whose only dot is its first
        // character, such as ".txt", is kept whole.
        String bookName = targetPath.substring(targetPath.lastIndexOf("/") + 1);
        // 删除后缀
        if (bookName.lastIndexOf(".") > 0) {
            bookName = bookName.substring(0, bookName.lastIndexOf("."));
        }
        BookShelfRecord record = new BookShelfRecord(0, bookName, targetPath, "", 0, 0);
        BookShelfManager.getInstance().addRecordAsync(record, UserManager.getInstance().getCurrentUserId());

        // The read position carries over only when the last refreshSyncItems result contains this
        // key; otherwise no ReadingRecord is saved.
        for (SyncItem item : syncItems) {
            if (!TextUtils.equals(item.getKey(), bookKey)) {
                continue;
            }
            ReadingRecord readingRecord = new ReadingRecord();
            SyncBook syncBook = item.syncBook;
            readingRecord.userId = userId;
            readingRecord.path = targetPath;
            readingRecord.chapterId = syncBook.chapterId;
            readingRecord.paragraphIndex = syncBook.paragraphIndex;
            readingRecord.charIndex = syncBook.charIndex;
            readingRecord.elementIndex = syncBook.wordIndex;
            ReadingRecordManager.getInstance().saveRecord(readingRecord);
            break;
        }
        ToastUtil.showShortToast("下载完成: " + bookName);
    }

    void onDownloadFail(String targetPath, String bookName, String bookKey) {
        Logger2.debug("SyncManager",
                      "downloadFail() called with: bookPath = [" + targetPath + "], bookName = [" + bookName + "], uuid = [" + bookKey + "]");
        synchronized (this) {
            this.downloading.remove(bookKey);
        }
        ToastUtil.showShortToast("下载失败: " + bookName);
    }

    public void removeRecords(List<BookShelfRecord> records, long userId) {
        // Each shelf record removes every stored sync entry with the same path, along with its
        // path mapping. The scan runs backwards so index removal does not skip entries, and the
        // list is written back once at the end.
        List<SyncItem> items = SyncPresenter.loadLocalRecords(userId);
        for (BookShelfRecord record : records) {
            for (int i = items.size() - 1; i >= 0; i--) {
                SyncItem syncItem = items.get(i);
                if (TextUtils.equals(syncItem.path, record.path)) {
                    pathByUuid.remove(syncItem.getKey());
                    items.remove(i);
                }
            }
        }
        syncPresenter.saveLocalRecords(items, userId);
    }

    /**
     * Path to key for uploads that have started; written in uploadBook and emptied by clear.
     */
    HashMap<String, String> bookKeyByPath = new HashMap<>();
}
