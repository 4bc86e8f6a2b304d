/*
 * Single shared entry point for bookmark storage. It adds and removes records through the
 * BookmarkDao on io threads, and after each change that writes something it tells registered
 * listeners on the UI thread. The find methods are synchronous and must run off the main thread,
 * as BookmarkFragment does in loadData. syncRecords moves bookmarks saved under uid -1 to a
 * signed-in user and drops those the user already has at the same position.
 */
package com.lanrera.zxbook.reader.bookmark;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookmarkManager {
    private static final BookmarkManager INSTANCE = new BookmarkManager();
    private boolean loading;
    private boolean syncing;
    /**
     * Held in a HashSet, so adding the same listener twice registers it only once; notifyListeners
     * iterates it on the UI thread.
     */
    private Set<BookmarkChangeListener> listeners = new HashSet<>();
    private BookmarkDao dao = AppDatabase.getInstance().getBookmarkDao();

    public static BookmarkManager getInstance() {
        return INSTANCE;
    }

    private BookmarkManager() {
    }

    public boolean getLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getSyncing() {
        return this.syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void addListener(BookmarkChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(BookmarkChangeListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyListeners() {
        // Posted to the UI thread because the write happens on an io thread, and listeners such as
        // BookmarkFragment update views.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BookmarkChangeListener listener : listeners) {
                    listener.onBookmarksChanged();
                }
            }
        });
    }

    public void addBookmark(final long uid, final BookModel2 book, final ReadPosition position, final String chapterName, final String markText, final String progress) {
        // Single.just(true) only carries the work; doOnSuccess runs on Schedulers.io() once
        // subscribe() is called, and the result goes to a LoggingSingleObserver.
        Single.just(true)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        BookmarkRecord record = new BookmarkRecord();
                        record.uid = uid;
                        record.bookId = book.getBookId();
                        record.path = book.getPath();
                        record.chapterId = position.chapterId;
                        record.paragraphIndex = position.paragraphIndex;
                        record.elementIndex = position.elementIndex;
                        record.charIndex = position.charIndex;
                        record.markText = markText;
                        record.progress = progress;
                        record.chapterName = chapterName;
                        // The save time is wall-clock milliseconds, which the fragment formats for
                        // display.
                        record.saveTime = System.currentTimeMillis();
                        dao.insert(record);
                        notifyListeners();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    public void removeBookmark(final long uid, final long bookId, final String path, final ReadPosition position) {
        Single.just(true)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        // Finds the row by an exact position match; if none exists, nothing is
                        // deleted and listeners are not notified.
                        BookmarkRecord record = findBookmark(uid, bookId, path, position);
                        if (record != null) {
                            dao.delete(record);
                            notifyListeners();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    public void removeBookmarks(final long uid, final long bookId, final String path) {
        Single.just(true)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        List<BookmarkRecord> records = dao.queryBookmarks(uid, bookId, path);
                        // An empty result skips both the delete and the notification.
                        if (!records.isEmpty()) {
                            dao.deleteAll(records);
                            notifyListeners();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSingleObserver());
    }

    @WorkerThread
    public BookmarkRecord findBookmark(long uid, long bookId, String path, ReadPosition position) {
        return dao.queryBookmark(uid, bookId, path, position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex);
    }

    @WorkerThread
    public List<BookmarkRecord> findBookmarks(long uid, long bookId, final String path) {
        return dao.queryBookmarks(uid, bookId, path);
    }

    @WorkerThread
    public void syncRecords(long uid) {
        // Records saved under uid -1 are the source; if there are none, there is nothing to move.
        List<BookmarkRecord> noLoginRecords = dao.queryByUid(-1);
        Logger2.logDebug("syncRecord: uid = " + uid + ", noLoginRecords = " + noLoginRecords);
        if (noLoginRecords == null || noLoginRecords.isEmpty()) {
            return;
        }
        List<BookmarkRecord> loginRecords = dao.queryByUid(uid);
        Logger2.logDebug("syncRecord: uid = " + uid + ", loginRecords = " + loginRecords);
        List<BookmarkRecord> syncRecords = new ArrayList<>();
        // Example: uid -1 has marks at positions A and B, and the user already has A. Only B is
        // re-tagged with the user's uid and inserted; A stays in noLoginRecords and is deleted
        // below.
        for (BookmarkRecord noLoginRecord : noLoginRecords) {
            if (!isDuplicate(loginRecords, noLoginRecord)) {
                noLoginRecord.uid = uid;
                syncRecords.add(noLoginRecord);
            }
        }
        Logger2.logDebug("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        dao.insertAll(syncRecords);
        // removeAll matches by equals, which BookmarkRecord does not override, so this removes
        // exactly the objects added to syncRecords and leaves only the duplicates.
        noLoginRecords.removeAll(syncRecords);
        Logger2.logDebug("remove conflict records: " + noLoginRecords);
        if (!noLoginRecords.isEmpty()) {
            dao.deleteAll(noLoginRecords);
        }
    }

    /**
     * uid is not compared because both lists were already filtered by uid; a match needs the same
     * path (compared null-safely by TextUtils.equals), the same book id and all four position
     * indices.
     */
    private boolean isDuplicate(List<BookmarkRecord> loginRecords, BookmarkRecord noLoginRecord) {
        if (loginRecords == null || loginRecords.isEmpty()) {
            return false;
        }
        for (BookmarkRecord loginRecord : loginRecords) {
            if (TextUtils.equals(loginRecord.path, noLoginRecord.path)
                    && loginRecord.bookId == noLoginRecord.bookId
                    && loginRecord.paragraphIndex == noLoginRecord.paragraphIndex
                    && loginRecord.chapterId == noLoginRecord.chapterId
                    && loginRecord.elementIndex == noLoginRecord.elementIndex
                    && loginRecord.charIndex == noLoginRecord.charIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * BookmarkFragment implements this to reload its list; callbacks arrive on the UI thread.
     */
    public interface BookmarkChangeListener {
        void onBookmarksChanged();
    }
}
