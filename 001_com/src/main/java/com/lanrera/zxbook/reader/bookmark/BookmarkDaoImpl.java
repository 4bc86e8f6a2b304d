/*
 * Maps BookmarkRecord objects to rows of the bookmark_record table and back, using prepared SQL
 * statements on a RoomDatabase. The constructor builds three statement adapters
 * (insert-or-replace, delete by id and update by id) that share the one database handle. Each
 * write method wraps its adapter call in a transaction, so a batch either lands whole or rolls
 * back. The query methods bind their arguments to a pooled RoomSQLiteQuery, read the cursor column
 * by column into new records, and close the cursor and release the query in a finally block.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Shared by every adapter and query. Each write method opens and ends its own transaction on
     * this database, so callers do not need to.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BookmarkRecord> __insertionAdapterOfBookmarkRecord;
    private final EntityDeletionOrUpdateAdapter<BookmarkRecord> __deletionAdapterOfBookmarkRecord;
    private final EntityDeletionOrUpdateAdapter<BookmarkRecord> __updateAdapterOfBookmarkRecord;

    public BookmarkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The bind order below must match the column list in createQuery position for position.
        // Parameter 1 is _id, 4 is path and 12 is progress, so adding a column means changing both
        // places.
        this.__insertionAdapterOfBookmarkRecord = new EntityInsertionAdapter<BookmarkRecord>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // The three String fields can be null and are bound as SQL NULL. The long and int
                // fields have no null case.
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                stmt.bindLong(6, value.paragraphIndex);
                stmt.bindLong(7, value.elementIndex);
                stmt.bindLong(8, value.charIndex);
                stmt.bindLong(9, value.saveTime);
                if (value.chapterName == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.chapterName);
                }
                if (value.markText == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.markText);
                }
                if (value.progress == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.progress);
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a record whose id is still 0 is
                // inserted with a NULL _id rather than the value 0. For example, id 0 binds NULL
                // while id 7 binds 7. OR REPLACE means a record whose _id already exists
                // overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `bookmark_record`(`_id`,`uid`,`bookId`,`path`,`chapterId`,`paragraphIndex`,`elementIndex`,`charIndex`,`saveTime`,`chapterName`,`markText`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Deletion matches on _id alone, so only the id field of the passed record matters. Its
        // other fields can differ from the stored row.
        this.__deletionAdapterOfBookmarkRecord = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `bookmark_record` WHERE `_id` = ?";
            }
        };
        // Binds 13 parameters: the first twelve set every column, including _id, and the
        // thirteenth is the WHERE key. Both take value.id, so the row keeps its id and is matched
        // by it.
        this.__updateAdapterOfBookmarkRecord = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                stmt.bindLong(6, value.paragraphIndex);
                stmt.bindLong(7, value.elementIndex);
                stmt.bindLong(8, value.charIndex);
                stmt.bindLong(9, value.saveTime);
                if (value.chapterName == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.chapterName);
                }
                if (value.markText == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.markText);
                }
                if (value.progress == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.progress);
                }
                stmt.bindLong(13, value.id);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail this statement with an exception.
                // That exception then stops the caller's transaction from being marked successful.
                return "UPDATE OR ABORT `bookmark_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`path` = ?,`chapterId` = ?,`paragraphIndex` = ?,`elementIndex` = ?,`charIndex` = ?,`saveTime` = ?,`chapterName` = ?,`markText` = ?,`progress` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public void insert(BookmarkRecord record) {
        // If the adapter throws, setTransactionSuccessful is skipped. endTransaction in the
        // finally block then rolls the insert back rather than committing it.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBookmarkRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(BookmarkRecord bookmark) {
        __db.beginTransaction();
        try {
            // The adapter runs the DELETE with this record's id. A record with no matching row
            // deletes nothing and does not throw.
            __deletionAdapterOfBookmarkRecord.handle(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<BookmarkRecord> bookmarks) {
        __db.beginTransaction();
        try {
            // Every record in the list is deleted inside this single transaction. A failure on any
            // one of them rolls back the deletions already made.
            __deletionAdapterOfBookmarkRecord.handleMultiple(bookmarks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<BookmarkRecord> bookmarks) {
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction, so the batch is all-or-nothing. Any
            // record with a duplicate _id replaces the earlier row through INSERT OR REPLACE.
            __insertionAdapterOfBookmarkRecord.insert(bookmarks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BookmarkRecord> queryBookmarks(long uid, long bookId, String path) {
        // Returns the newest bookmarks first for one user, book and path. The three placeholders
        // are filled in the order uid, bookId, path.
        final String _sql = "SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ? ORDER BY saveTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // A null path is bound as NULL, but path = NULL is never true in SQL. A null argument
        // therefore always yields an empty list.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        // From here on the cursor holds resources, so every exit, including an exception from a
        // column lookup, goes through the finally block.
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column.
            // Looking each index up once before the loop avoids a name lookup per row.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfMarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            // Pre-sized to the row count, so the list does not grow while it is filled. No
            // matching rows gives an empty list, never null.
            final List<BookmarkRecord> _result = new ArrayList<BookmarkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookmarkRecord _item;
                _item = new BookmarkRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                // getString returns null for a NULL column, so path, chapterName, markText and
                // progress can come back null.
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                // The three position indexes are read as int, which matches the record's int
                // fields.
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.markText = _cursor.getString(_cursorIndexOfMarkText);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released. After release the pooled
            // RoomSQLiteQuery may be reused, so _statement must not be touched again.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BookmarkRecord> queryByUid(long bookUid) {
        // Selects every bookmark of one user across all books and paths. There is no ORDER BY, so
        // the order of the result is not defined.
        final String _sql = "SELECT * FROM bookmark_record WHERE uid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookUid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfMarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            // An empty result gives an empty list rather than null. Callers can iterate over it
            // without a null check.
            final List<BookmarkRecord> _result = new ArrayList<BookmarkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookmarkRecord _item;
                _item = new BookmarkRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.markText = _cursor.getString(_cursorIndexOfMarkText);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing and releasing happen even when reading a row throws, which keeps the pooled
            // statement from leaking.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BookmarkRecord queryBookmark(long uid, long bookId, String path, long chapterId,
            long paragraphIndex, long elementIndex, long charIndex) {
        // Looks for a bookmark at one exact position, matching all seven arguments. LIMIT 1 stops
        // after the first match, so if duplicates exist, which row comes back is not defined.
        final String _sql = "SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ?  AND chapterId = ? AND paragraphIndex = ? AND elementIndex = ? AND charIndex = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // As in queryBookmarks, a null path never matches any row, so the method then returns
        // null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        // The arguments are bound in SQL placeholder order. For example, chapterId goes to
        // parameter 4 and charIndex to parameter 7.
        _argIndex = 4;
        _statement.bindLong(_argIndex, chapterId);
        _argIndex = 5;
        _statement.bindLong(_argIndex, paragraphIndex);
        _argIndex = 6;
        _statement.bindLong(_argIndex, elementIndex);
        _argIndex = 7;
        _statement.bindLong(_argIndex, charIndex);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfMarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final BookmarkRecord _result;
            // moveToFirst is false when there are no rows. The method then returns null instead of
            // throwing, so callers must check for null before using the result.
            if(_cursor.moveToFirst()) {
                _result = new BookmarkRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _result.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _result.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _result.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _result.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _result.markText = _cursor.getString(_cursorIndexOfMarkText);
                _result.progress = _cursor.getString(_cursorIndexOfProgress);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the found and not-found paths, so the cursor is closed and the pooled
            // query is returned in each case.
            _cursor.close();
            _statement.release();
        }
    }
}
