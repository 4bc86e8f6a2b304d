/*
 * Coordinates reading-record storage through one shared instance that holds the DAO from the app
 * database. Saves and deletes run on RxJava's io scheduler as fire-and-forget work, and their
 * errors go to a logging observer. The lookups run synchronously and are marked for worker
 * threads. When the database has no record, a lookup falls back to the bookshelf's stored position
 * and copies it into the table. syncRecord moves records saved under uid -1 to a signed-in user,
 * keeping the user's own record wherever both exist for the same book.
 */
package com.lanrera.zxbook.reader.record;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingSingleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读记录管理类
 */
public class ReadingRecordManager {
    /**
     * Created eagerly, so the DAO is fetched from the database when the class initializes.
     */
    private static final ReadingRecordManager INSTANCE = new ReadingRecordManager();

    public static ReadingRecordManager getInstance() {
        return INSTANCE;
    }

    private ReadingRecordDao dao;

    private ReadingRecordManager() {
        dao = AppDatabase.getInstance().getReadingRecordDao();
    }

    /**
     * 更新或新增
     */
    public void saveRecord(final ReadingRecord readingRecord) {
        Logger2.logDebug("updateReadingRecord: " + readingRecord);
        // The find-then-write step runs on an io thread after subscribe, so the caller returns
        // before the record is stored.
        Single.just(readingRecord).doOnSuccess(new Consumer<ReadingRecord>() {
            @Override
            public void accept(ReadingRecord readingRecord) throws Exception {
                // If a row exists for this user, book id and path, its _id is copied onto the
                // incoming record so update targets that row; otherwise insert creates a new row.
                // The find and the write are separate transactions.
                ReadingRecord record = dao.findRecord(readingRecord.userId, readingRecord.bookId, readingRecord.path);
                if (record == null) {
                    dao.insert(readingRecord);
                } else {
                    readingRecord.recordId = record.recordId;
                    dao.update(readingRecord);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new LoggingSingleObserver());
    }

    /**
     * 删除
     */
    public void deleteRecord(final ReadingRecord readingRecord) {
        Logger2.logDebug("deleteReadingRecord: " + readingRecord);
        if (readingRecord == null) {
            return;
        }
        // The delete runs on an io thread and matches by recordId; the caller is not told when it
        // finishes.
        Single.just(readingRecord).doOnSuccess((Consumer<ReadingRecord>) r -> dao.delete(r)).subscribeOn(Schedulers.io()).subscribe(new LoggingSingleObserver());
    }

    @Nullable
    @WorkerThread
    public ReadingRecord getRecord(long uid, BookModel2 bookModel2) {
        // Uses the same keying as ReadingRecord.fromBook, so both build the same lookup key for
        // the same book.
        long bookId = 0;
        if (bookModel2 instanceof OnlineBook) {
            bookId = ((OnlineBook) bookModel2).getBookId();
        }
        String path = "";
        if (bookModel2 instanceof LocalBook) {
            path = ((LocalBook) bookModel2).getPath();
        }
        return getRecord(uid, bookId, path);
    }

    @Nullable
    @WorkerThread
    public ReadingRecord getRecord(long uid, long bookId, @NonNull String path) {
        // The database is checked first; the bookshelf is consulted only when no record is stored.
        ReadingRecord record = getRecordFromDb(uid, bookId, path);
        if (record == null) {
            record = getRecordFromBookShelf(uid, bookId, path);
        }
        return record;
    }

    @Nullable
    @WorkerThread
    public ReadingRecord getRecordFromDb(long uid, long bookId, @NonNull String path) {
        ReadingRecord record = dao.findRecord(uid, bookId, path);
        Logger2.logDebug("getReadingRecordFromDB: " + record);
        return record;
    }

    @Nullable
    @WorkerThread
    private ReadingRecord getRecordFromBookShelf(long uid, long bookId, String path) {
        // The bookshelf lookup takes bookId, path and uid in that order, unlike the order used
        // here.
        BookShelfRecord shelfRecord = BookShelfManager.getInstance().findRecord(bookId, path, uid);
        if (shelfRecord == null) {
            return null;
        }
        ReadingRecord readingRecord = new ReadingRecord();
        readingRecord.userId = uid;
        readingRecord.bookId = bookId;
        readingRecord.path = path;
        // A bookshelf chapterId of 0 becomes -1, and any other value is copied unchanged;
        // wordIndex fills elementIndex.
        readingRecord.chapterId = shelfRecord.chapterId == 0 ? -1 : shelfRecord.chapterId;
        readingRecord.paragraphIndex = shelfRecord.paragraphIndex;
        readingRecord.elementIndex = shelfRecord.wordIndex;
        readingRecord.charIndex = shelfRecord.charIndex;

        // recordId is still 0, so the insert gets a generated id; re-reading returns the stored
        // row carrying that id.
        dao.insert(readingRecord);

        ReadingRecord record = dao.findRecord(uid, bookId, path);
        Logger2.logDebug("getReadingRecordFromBookShelf: " + record);
        return record;
    }

    @WorkerThread
    public long getLatestChapterIndex(long uid, long bookId, @NonNull String path) {
        ReadingRecord record = getRecordFromDb(uid, bookId, path);
        if (record == null) {
            // Returns 0 when no record exists for the book.
            return 0;
        }
        return record.latestChapterIndex;
    }

    @WorkerThread
    public boolean hasRecord(long uid, long bookId, @NonNull String path) {
        // Only the database is checked; a bookshelf position alone gives false.
        return getRecordFromDb(uid, bookId, path) != null;
    }

    /**
     * 将未登录用户的阅读记录同步到指定用户
     */
    public void syncRecord(long uid) {
        //非登录用户的阅读记录
        List<ReadingRecord> noLoginRecords = dao.findAllByUid(-1);
        // Runs on the calling thread, unlike saveRecord, and each DAO call below is its own
        // transaction.
        Logger2.logDebug("syncRecord: uid = " + uid + ", noLoginRecords = " + noLoginRecords);
        if (noLoginRecords == null || noLoginRecords.isEmpty()) {
            return;
        }
        //当前登录用户的阅读记录
        List<ReadingRecord> loginRecords = dao.findAllByUid(uid);
        Logger2.logDebug("syncRecord: uid = " + uid + ", loginRecords = " + loginRecords);

        //非登录阅读记录
        List<ReadingRecord> syncRecords = new ArrayList<>();
        //如果已登录的阅读记录中没有未登录记得阅读记录，就替换uid，并同步到数据库
        for (ReadingRecord noLoginRecord : noLoginRecords) {
            // Records match when both bookId and path are equal. For example, an anonymous record
            // for book 12 with path "" matches the user's record for book 12 with path "", so it
            // is not moved.
            if (!isSameRecord(loginRecords, noLoginRecord)) {
                noLoginRecord.userId = uid;
                syncRecords.add(noLoginRecord);
            }
        }

        //同步未登录时产生到阅读记录到数据库
        Logger2.logDebug("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        // updateAll rewrites each row by its _id, so a moved record keeps its id and only its uid
        // changes.
        dao.updateAll(syncRecords);

        //登录时和未登录时阅读记录冲突到理由还是保留登录时产生，所以删除冲突的未登录阅读记录
        noLoginRecords.removeAll(syncRecords);
        Logger2.logDebug("remove conflict records: " + noLoginRecords);
        // The remaining anonymous records duplicate books the user already has; they are deleted
        // by _id.
        if (noLoginRecords.isEmpty()) {
            return;
        }
        //删除剩余的冲突记录
        dao.deleteAll(noLoginRecords);
    }

    private boolean isSameRecord(List<ReadingRecord> list, ReadingRecord record) {
        // With no user records to conflict with, every anonymous record is moved.
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ReadingRecord readingRecord : list) {
            // TextUtils.equals treats two null paths as equal.
            if (readingRecord.bookId == record.bookId && TextUtils.equals(readingRecord.path, record.path)) {
                return true;
            }
        }
        return false;
    }

}
