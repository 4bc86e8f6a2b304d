/*
 * Stores reading records in the SQLite table reading_record through Room's adapter and query
 * classes. The constructor builds one insertion adapter and two delete/update adapters over the
 * shared database. Each adapter pairs an SQL statement with a bind method that copies record
 * fields into numbered parameters, and every write method wraps its adapter call in a transaction.
 * Reads bind arguments to a pooled query and map each cursor row to a new ReadingRecord by column
 * name. They close the cursor and release the query in finally blocks.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecordDaoImpl implements ReadingRecordDao {
    /**
     * Shared database handle; every adapter, transaction and query below runs against it.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ReadingRecord> __insertionAdapterOfReadingRecord;
    private final EntityDeletionOrUpdateAdapter<ReadingRecord> __deletionAdapterOfReadingRecord;
    private final EntityDeletionOrUpdateAdapter<ReadingRecord> __updateAdapterOfReadingRecord;

    public ReadingRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE replaces a row whose unique key collides instead of failing. nullif(?,
        // 0) turns a recordId of 0 into NULL so the database generates the _id: a new record with
        // recordId 0 gets a fresh id, while one with recordId 7 replaces row 7.
        this.__insertionAdapterOfReadingRecord = new EntityInsertionAdapter<ReadingRecord>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `reading_record`(`_id`,`uid`,`bookId`,`path`,`chapterId`,`chapterName`,`paragraphIndex`,`elementIndex`,`charIndex`,`latestChapterIdx`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            // Parameter positions follow the column order in the statement above; reordering
            // either side would store values in the wrong columns.
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                stmt.bindLong(1, value.recordId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.bookId);
                // A null string is bound explicitly as SQL NULL rather than passed to bindString.
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }

                stmt.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.chapterName);
                }

                // The int offsets are widened to long for binding.
                stmt.bindLong(7, value.paragraphIndex);
                stmt.bindLong(8, value.elementIndex);
                stmt.bindLong(9, value.charIndex);
                stmt.bindLong(10, value.latestChapterIndex);
            }
        };
        // Deletes by _id alone, so the record must carry the id it was stored under.
        this.__deletionAdapterOfReadingRecord = new EntityDeletionOrUpdateAdapter<ReadingRecord>(__db) {
            public String createQuery() {
                return "DELETE FROM `reading_record` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                stmt.bindLong(1, value.recordId);
            }
        };
        // Rewrites every column of the row whose _id equals recordId, setting _id to the same
        // value; when no row matches, nothing changes.
        this.__updateAdapterOfReadingRecord = new EntityDeletionOrUpdateAdapter<ReadingRecord>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `reading_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`path` = ?,`chapterId` = ?,`chapterName` = ?,`paragraphIndex` = ?,`elementIndex` = ?,`charIndex` = ?,`latestChapterIdx` = ? WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                stmt.bindLong(1, value.recordId);
                stmt.bindLong(2, value.userId);
                stmt.bindLong(3, value.bookId);
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }

                stmt.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.chapterName);
                }

                stmt.bindLong(7, value.paragraphIndex);
                stmt.bindLong(8, value.elementIndex);
                stmt.bindLong(9, value.charIndex);
                stmt.bindLong(10, value.latestChapterIndex);
                // Parameter 11 feeds the WHERE clause, so the row is located by the record's
                // current id.
                stmt.bindLong(11, value.recordId);
            }
        };
    }

    public void insert(ReadingRecord readingRecord) {
        // The insert commits only if setTransactionSuccessful is reached; if the adapter throws,
        // endTransaction in finally rolls the change back.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfReadingRecord.insert(readingRecord);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void delete(ReadingRecord readingRecord) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfReadingRecord.handle(readingRecord);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void deleteAll(List<ReadingRecord> readingRecords) {
        this.__db.beginTransaction();

        try {
            // All deletions in the list share one transaction, so a failure on any element rolls
            // back the whole batch.
            this.__deletionAdapterOfReadingRecord.handleMultiple(readingRecords);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void update(ReadingRecord readingRecord) {
        this.__db.beginTransaction();

        try {
            // Matches by recordId; a record whose id is not in the table updates nothing.
            this.__updateAdapterOfReadingRecord.handle(readingRecord);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void updateAll(List<ReadingRecord> readingRecords) {
        this.__db.beginTransaction();

        try {
            // As with deleteAll, the whole list commits or rolls back together; an empty list
            // commits with no change.
            this.__updateAdapterOfReadingRecord.handleMultiple(readingRecords);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public ReadingRecord findRecord(long uid, long bookId, String path) {
        // The pooled query is sized for three arguments and must be released after use, which the
        // finally block does. LIMIT 1 returns a single row even if several match.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM reading_record WHERE uid = ? AND bookId = ? AND path = ? LIMIT 1", 3);
        _statement.bindLong(1, uid);
        _statement.bindLong(2, bookId);
        // A NULL argument never satisfies path = ? in SQL, so a lookup with a null path finds no
        // row.
        if (path == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, path);
        }

        Cursor _cursor = this.__db.query(_statement);

        ReadingRecord _result;
        readRow:
        {
            try {
                // Column positions are looked up by name once, before any row is read; a missing
                // column throws IllegalArgumentException.
                int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("_id");
                int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
                int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
                int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
                int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
                int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
                int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
                int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
                int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
                int _cursorIndexOfLatestChapterIndex = _cursor.getColumnIndexOrThrow("latestChapterIdx");
                // With no matching row the result is null; breaking out of the labeled block still
                // runs finally, so the cursor is closed.
                if (!_cursor.moveToFirst()) {
                    _result = null;
                    break readRow;
                }

                ReadingRecord _item = new ReadingRecord();
                _item.recordId = _cursor.getLong(_cursorIndexOfRecordId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                // getString returns null for a NULL column value, so path and chapterName may come
                // back null.
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.latestChapterIndex = _cursor.getLong(_cursorIndexOfLatestChapterIndex);
                _result = _item;
            } finally {
                // The cursor is closed and the statement is returned to the pool whether reading
                // succeeds or throws.
                _cursor.close();
                _statement.release();
            }

            return _result;
        }

        return _result;
    }

    public List<ReadingRecord> findAllByUid(long uid) {
        // Returns every record with this uid in no guaranteed order: an empty list when none
        // match, never null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM reading_record WHERE uid = ?", 1);
        _statement.bindLong(1, uid);
        Cursor _cursor = this.__db.query(_statement);

        try {
            int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            int _cursorIndexOfLatestChapterIndex = _cursor.getColumnIndexOrThrow("latestChapterIdx");
            // The list capacity is preset to the row count so adding rows never resizes it.
            ArrayList<ReadingRecord> _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row, so the first moveToNext lands on row 0.
            while (_cursor.moveToNext()) {
                ReadingRecord _item = new ReadingRecord();
                _item.recordId = _cursor.getLong(_cursorIndexOfRecordId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.latestChapterIndex = _cursor.getLong(_cursorIndexOfLatestChapterIndex);
                _result.add(_item);
            }

            ArrayList<ReadingRecord> records = _result;
            return records;
        } finally {
            _cursor.close();
            _statement.release();
        }

    }
}
