/*
 * Implements PermissionRecordDao over a Room database with hand-written SQL against the
 * permission_record table, whose rows hold uid, bookId and chapterId. Writes go through Room's
 * insertion and deletion adapters, each inside its own transaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind arguments by position and map the cursor to records or ids. They close the
 * cursor and release the query in a finally block, so both are freed even when mapping throws.
 */
package com.lanrera.zxbook.book;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PermissionRecordDaoImpl implements PermissionRecordDao {
    private final RoomDatabase database;
    /**
     * Built once in the constructor and bound again for each record written or deleted.
     */
    private final EntityInsertionAdapter<PermissionRecord> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<PermissionRecord> deletionAdapter;

    public PermissionRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that clashes with an existing one on a unique key
                // replaces it instead of failing.
                return "INSERT OR REPLACE INTO `permission_record`(`uid`,`bookId`,`chapterId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PermissionRecord value) {
                // Indexes 1 to 3 follow the column order in the INSERT statement above.
                statement.bindLong(1, value.uid);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.chapterId);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                // All three ids must match, so only that exact record is removed; deleting an
                // absent record changes nothing.
                return "DELETE FROM `permission_record` WHERE `uid` = ? AND `bookId` = ? AND `chapterId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PermissionRecord value) {
                statement.bindLong(1, value.uid);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.chapterId);
            }
        };
    }

    @Override
    public void insert(PermissionRecord record) {
        database.beginTransaction();
        try {
            insertionAdapter.insert(record);
            // setTransactionSuccessful() is reached only when the write did not throw, while
            // endTransaction() in finally runs either way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<PermissionRecord> records) {
        // One transaction covers the whole list, so a failure part way rolls back every insert
        // from this call.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(PermissionRecord record) {
        this.database.beginTransaction();
        try {
            // handle binds the record and runs the DELETE above.
            this.deletionAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PermissionRecord findRecord(long uid, long bookId, long chapterId) {
        // The second argument is the number of bind slots, matching the three placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM permission_record WHERE uid = ? AND bookId = ? AND chapterId = ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, chapterId);
        Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, rather
            // than returning -1.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final PermissionRecord _result;
            // Only the first row is read; with no match the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new PermissionRecord();
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query object to Room's pool, so it must not be used after
            // this.
            _statement.release();
        }
    }

    @Override
    public List<Long> findChapterIds(long uid, long bookId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT chapterId FROM permission_record WHERE uid = ? AND bookId = ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        Cursor _cursor = database.query(_statement);
        try {
            // Sized by the cursor's row count; no rows gives an empty list, never null.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL chapterId becomes a null element instead of 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PermissionRecord> findByBookId(long bookId) {
        // Matches bookId alone, so records of every user for that book are returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM permission_record WHERE bookId = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final List<PermissionRecord> _result = new ArrayList<PermissionRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PermissionRecord _item;
                _item = new PermissionRecord();
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
