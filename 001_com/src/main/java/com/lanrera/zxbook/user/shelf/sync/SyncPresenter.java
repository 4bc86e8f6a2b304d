/*
 * Holds the persistent side of sync and its network flows. Per-user lists of local sync entries
 * and sets of server keys are stored as JSON in the "sync_list" preferences, under keys prefixed
 * with the user id. Merging joins deduplicated shelf records to stored entries by path and to
 * server books by key, giving items that are synced, server-only or, in getExistingSyncItems,
 * local-only. A successful upload records a local entry and a server key. A download resolves a
 * URL, fetches the file into a per-book folder, moves it into a per-key directory and reports
 * through DownloadCallback.
 */
package com.lanrera.zxbook.user.shelf.sync;

import io.reactivex.Observable;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SyncPresenter {
    private SharedPreferences prefs;

    public SyncPresenter(Context context) {
        // Same preferences file that the static loadLocalRecords and the remote-key methods open
        // through AppHelper's context.
        prefs = context.getSharedPreferences("sync_list", Context.MODE_PRIVATE);
    }

    public boolean uploadBook(String bookKey, String path) {
        // Uses the current user from UserManager, not a caller-supplied user id.
        long userId = UserManager.getInstance().getCurrentUserId();
        File f = new File(path);
        // Missing or unreadable files return false without a network call; the size is not checked
        // here.
        if (!SyncManager.isReadableFile(f)) {
            return false;
        }
        HttpResultBean<JsonObject> ret = SyncApiWrapper.uploadBook(bookKey, f);
        if (ret != null && ret.isSuccess()) {
            // Only a successful response writes the local entry and adds the key to the cached
            // remote set.
            addLocalRecord(bookKey, path, userId);
            addRemoteBook(bookKey, userId);
            return true;
        }

        return false;
    }

    @NonNull
    List<SyncItem> mergeSyncItems() {
        long userId = UserManager.getInstance().getCurrentUserId();

        List<BookShelfRecord> queryRecords = BookShelfManager.getInstance().queryRecordsDeduplicated(userId);
        List<BookShelfRecord> availRecords = new ArrayList<>(queryRecords.size());
        // Shelf records without a path can't be matched to sync entries, so they are dropped. The
        // filtered list replaces the contents of the list returned by the shelf manager.
        for (BookShelfRecord localRecord : queryRecords) {
            if (TextUtils.isEmpty(localRecord.path)) {
                continue;
            }
            availRecords.add(localRecord);
        }
        queryRecords.clear();
        queryRecords.addAll(availRecords);


        List<SyncItem> localBooks = loadLocalRecords(userId);
        List<SyncBook> remoteBooks = fetchRemoteBooks(userId);
        List<SyncItem> items = new ArrayList<>(queryRecords.size());
        // mergeInto removes matched shelf records from queryRecords; here the records left over
        // are simply discarded.
        mergeInto(queryRecords, localBooks, remoteBooks, items);
        return items;
    }

    /**
     * Overwrites the cached remote key set with whatever the server returned; a failed fetch keeps it.
     */
    List<SyncBook> fetchRemoteBooks(long userId) {
        List<SyncBook> remoteBooks = SyncApiWrapper.fetchSyncBooks();
        if (remoteBooks != null) {
            cacheRemoteBooks(remoteBooks, userId);
        }
        return remoteBooks;
    }

    private void mergeInto(List<BookShelfRecord> queryRecords, List<SyncItem> localBooks, List<SyncBook> remoteBooks, List<SyncItem> items) {
        // With no server list nothing is added and queryRecords stays whole, so
        // getExistingSyncItems then offers every syncable shelf record as local-only.
        if (remoteBooks == null) {
            return;
        }
        HashMap<String, SyncBook> remoteBookHashMap = new HashMap<>(remoteBooks.size());
        for (SyncBook remoteBook : remoteBooks) {
            remoteBookHashMap.put(remoteBook.bookKey, remoteBook);
        }
        // Keyed by path; if two stored entries share a path, the later one wins.
        HashMap<String, SyncItem> localBookMap = new HashMap<>(localBooks.size());
        for (SyncItem localBook : localBooks) {
            localBookMap.put(localBook.path, localBook);
        }

        // Walks backwards so removing index i keeps the earlier indices valid.
        for (int i = queryRecords.size() - 1; i >= 0; i--) {
            BookShelfRecord record = queryRecords.get(i);
            SyncItem e = localBookMap.get(record.path);
            if (e == null) {
                continue;
            }
            // The match is removed from both the map and the list, so the server-only pass below
            // sees only books no shelf record claimed. A shelf record whose stored entry has no
            // server book stays in queryRecords.
            SyncBook remote = remoteBookHashMap.remove(e.getKey());
            remoteBooks.remove(remote);

            if (remote == null) {
                continue;
            }
            // Example: shelf path "/b/a.txt", stored entry ("/b/a.txt", key k1) and server book k1
            // give one synced item, and k1 no longer appears as server-only.
            items.add(new SyncItem(record, remote));
            queryRecords.remove(i);
        }

        for (SyncBook remoteBook : remoteBooks) {
            items.add(new SyncItem(remoteBook));
        }
    }

    @NonNull
    List<SyncItem> getExistingSyncItems() {
        long userId = UserManager.getInstance().getCurrentUserId();

        List<BookShelfRecord> queryRecords = BookShelfManager.getInstance().queryRecordsDeduplicated(userId);
        List<BookShelfRecord> availRecords = new ArrayList<>(queryRecords.size());
        for (BookShelfRecord localRecord : queryRecords) {
            if (TextUtils.isEmpty(localRecord.path)) {
                continue;
            }
            availRecords.add(localRecord);
        }
        queryRecords.clear();
        queryRecords.addAll(availRecords);


        List<SyncItem> localBooks = loadLocalRecords(userId);
        List<SyncBook> remoteBooks = fetchRemoteBooks(userId);
        List<SyncItem> items = new ArrayList<>(queryRecords.size());
        mergeInto(queryRecords, localBooks, remoteBooks, items);

        // Records left after the merge have no server match; they are offered only when
        // isFileSyncable passes.
        for (BookShelfRecord localRecord : queryRecords) {
            File file = new File(localRecord.path);
            if (!isFileSyncable(file)) {
                continue;
            }
            items.add(new SyncItem(localRecord));
        }
        return items;
    }

    public void removeLocalRecord(String key, long userId) {
        List<SyncItem> items = loadLocalRecords(userId);
        // Scans from the end and stops at the first case-insensitive key match, so only the last
        // matching entry is removed even if duplicates exist.
        for (int i = items.size() - 1; i >= 0; i--) {
            SyncItem next = items.get(i);
            if (next.getKey().equalsIgnoreCase(key)) {
                items.remove(i);
                break;
            }
        }
        saveLocalRecords(items, userId);
    }

    void addLocalRecord(String bookKey, String path, long userId) {
        List<SyncItem> items = loadLocalRecords(userId);
        // Appends without checking for an existing entry with the same key or path.
        items.add(new SyncItem(path, bookKey));
        saveLocalRecords(items, userId);
    }

    void saveLocalRecords(List<SyncItem> items, long userId) {
        String json = JsonUtil.toJson(items);
        // Stored under "<userId>_local_record". apply writes to disk asynchronously, but later
        // reads in this process see the new value at once.
        prefs.edit().putString(userId + "_local_record", json).apply();
    }

    public void uploadReadRecord(String bookKey, ReadPosition readPosition) {
        HttpResultBean<JsonObject> ret = SyncApiWrapper.uploadReadRecord(bookKey, readPosition);
        Logger2.verbose("SyncPresenter", "uploadReadRecord: " + (ret != null && ret.isSuccess()));
    }

    public void syncReadPosition(String path, ReadPosition readPosition) {
        Observable.empty()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(() -> {
                    long userId = UserManager.getInstance().getCurrentUserId();
                    List<SyncItem> items = loadLocalRecords(userId);
                    for (SyncItem item : items) {
                        if (TextUtils.equals(item.path, path)) {
                            uploadReadRecord(item.getKey(), readPosition);
                        }
                    }
                })
                .subscribe();
    }

    @NonNull
    static List<SyncItem> loadLocalRecords(long userId) {
        SharedPreferences prefs = AppHelper.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE);
        String json = prefs.getString(userId + "_local_record", "");
        Type type = new TypeToken<List<SyncItem>>() {
        }.getType();

        // A null parse result is replaced by a new empty list, so callers can always add, remove
        // and then save.
        List<SyncItem> items = JsonUtil.fromJsonType(json, type);
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void downloadBooks(ArrayList<SyncDownloadItem> value, SyncPresenter.DownloadCallback callback) {
        ToastUtil.showShortToast("开始下载");
        // doOnNext starts each item's download in list order on an io thread; downloadItem only
        // enqueues, and each item gets its own DownloadManager2.
        Observable.fromIterable(value)
                .doOnNext(item -> downloadItem(item, new DownloadListener2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {
                        Logger2.verbose("SyncPresenter", "onDownloadProgress: " + progress);
                    }

                    @Override
                    public void onPause() {
                        // A pause is reported to the callback as a failure.
                        callback.onDownloadFailed(item);
                    }

                    @Override
                    public void onError(String filepath) {
                        Logger2.info("SyncPresenter", "onDownloadComplete: " + filepath);
                        // 下载完成，将下载路径改成自己的路径。
                        File file = new File(filepath);
                        // 本地路径中带上自己的文件名
                        String bookName = item.book.syncBook.bookName;
                        String bookKey = item.book.syncBook.bookKey;
                        // 获取本地路径
                        String targetPath;
                        try {
                            // A book name or key that would place the file outside its key
                            // directory throws, and the item is reported as failed.
                            targetPath = getDownloadTargetPath(bookName, bookKey);
                        } catch (IllegalArgumentException e) {
                            Logger2.error("SyncPresenter", "onDownloadComplete: invalid target for " + bookName, e);
                            callback.onDownloadFailed(item);
                            return;
                        }
                        File targetFile = new File(targetPath);
                        if (targetFile.exists()) {
                            // Any existing file at the target is deleted first, since
                            // File.renameTo can fail when the destination exists.
                            targetFile.delete();
                        }
                        boolean ret = file.renameTo(targetFile);
                        if (!ret) {
                            Logger2.error("SyncPresenter", "onDownloadComplete: ori: " + file.getAbsolutePath() + ", target: " + targetFile);
                            ToastUtil.showShortToast("文件重命名失败");
                            callback.onDownloadFailed(item);
                            return;
                        }
                        callback.onDownloadSuccess(item, targetPath);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * 真正执行下载过程
     *
     * @param item     文件
     * @param listener 下载状态监听
     */
    private void downloadItem(SyncDownloadItem item, DownloadListener2 listener) {
        Logger2.info("SyncPresenter", "downloadItem: " + item.book.bookName);
        // 获取下载的url
        String url = getDownloadUrl(item.book.syncBook.url, item.book.syncBook.bookKey);
        // On a null URL only a toast is shown; no listener or callback method runs for this item.
        if (url == null) {
            ToastUtil.showShortToast("下载失败");
            return;
        }
        Context context = AppHelper.getContext();
        // A fresh manager per item with one thread, saving into a folder named after the item's
        // key.
        DownloadManager2 downloadManager = new DownloadManager2.Builder(context)
                .setMaxThreads(1)
                .setFolderName("sync_" + item.book.getKey())
                .build();
        downloadManager.addListener(url, listener);
        // 开始下载
        downloadManager.enqueue(url);
    }

    private String getDownloadUrl(String url, String bookKey) {
        return SyncApiWrapper.getDownloadUrl(url);
    }

    @NonNull
    private String getDownloadTargetPath(String bookName, String bookKey) {
        File documentDir = AppHelper.getContext().getExternalFilesDir("zx_sync");
        File bookKeyDir = new File(documentDir, bookKey);
        File file = new File(bookKeyDir, bookName);
        // getExternalFilesDir can return null when external storage is unavailable; the check then
        // uses the working directory as its base.
        File baseDir = documentDir != null ? documentDir : new File("").getAbsoluteFile();
        // Both checks use canonical paths, so ".." segments are resolved first. A bookName of
        // "../x.txt" resolves to zx_sync/x.txt, which lies inside the base but not inside the key
        // directory, so it is rejected.
        if (!isWithin(baseDir, file) || !isWithin(bookKeyDir, file)) {
            throw new IllegalArgumentException("Download target outside sync directory: " + bookKey);
        }
        if (!bookKeyDir.exists()) {
            bookKeyDir.mkdirs();
        }
        if (file.exists()) {
            // A leftover file is removed so the later rename has a free destination.
            file.delete();
        }
        return file.getAbsolutePath();
    }

    private static boolean isWithin(File base, File child) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from matching; without it,
            // "/data/zx" would match "/data/zx2/f".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return childPath.startsWith(prefix);
        } catch (IOException e) {
            // Paths that can't be resolved count as outside.
            return false;
        }
    }

    public static boolean isFileSyncable(File f) {
        // Exact inverse of SyncManager.isSyncSkipped, using the same size threshold.
        return f.exists() && f.canRead()
                && f.length() <= 1024L
                * 1024 * Config.SYNC_SIZE_THRESHOLD.getIntValue(10);
    }

    public boolean containsLocalPath(String bookPath, long userId) {
        List<SyncItem> items = loadLocalRecords(userId);
        for (SyncItem item : items) {
            if (TextUtils.equals(item.path, bookPath)) {
                return true;
            }
        }
        return false;
    }

    public HashSet<String> loadRemoteBooks(long userId) {
        SharedPreferences prefs = AppHelper.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE);
        // Stored under "<userId>_remote_books" as a JSON set of keys; a null parse result becomes
        // an empty set.
        String json = prefs.getString(userId + "_remote_books", "");
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();

        HashSet<String> items = JsonUtil.fromJsonType(json, type);
        if (items == null) {
            items = new HashSet<>();
        }
        return items;
    }

    public void saveRemoteBooks(HashSet<String> bookKeys, long userId) {
        String json = JsonUtil.toJson(bookKeys);
        AppHelper.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE)
                .edit()
                .putString(userId + "_remote_books", json)
                .apply();
    }

    public void cacheRemoteBooks(List<SyncBook> remoteBooks, long userId) {
        // Replaces the whole cached set with the fetched keys, so keys added locally by
        // addRemoteBook but absent from the server are dropped.
        HashSet<String> remoteBookKeys = new HashSet<>();
        for (SyncBook remoteBook : remoteBooks) {
            remoteBookKeys.add(remoteBook.bookKey);
        }
        saveRemoteBooks(remoteBookKeys, userId);
    }

    public void addRemoteBook(String bookKey, long userId) {
        HashSet<String> remoteBooks = loadRemoteBooks(userId);
        remoteBooks.add(bookKey);
        saveRemoteBooks(remoteBooks, userId);
    }

    public void removeRemoteBook(String key, long userId) {
        HashSet<String> remoteBooks = loadRemoteBooks(userId);
        remoteBooks.remove(key);
        saveRemoteBooks(remoteBooks, userId);
    }

    /**
     * Reports each download item's outcome; the failure method also receives pauses and move
     * errors.
     */
    interface DownloadCallback {
        void onDownloadSuccess(SyncDownloadItem item, String filePath);

        void onDownloadFailed(SyncDownloadItem item);
    }
}
