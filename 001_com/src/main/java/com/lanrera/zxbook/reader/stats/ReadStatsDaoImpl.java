/*
 * Maps three SQLite tables, read_time, read_history and total_read_time, to ReadTime, ReadHistory
 * and TotalReadTime objects for the ReadTimeDao interface. The constructor builds one statement
 * adapter per write operation. Each write method wraps its adapter call in its own database
 * transaction. Each read method acquires a pooled RoomSQLiteQuery, binds its arguments, copies
 * cursor columns into new entity objects, and then closes the cursor and releases the query in a
 * finally block. Entities are written with positional binds, and their order must match the column
 * list in each adapter's SQL.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class ReadStatsDaoImpl implements ReadTimeDao {
    /**
     * Shared by every adapter and query; all transactions and cursors below go through this one
     * database.
     */
    private final RoomDatabase database;
    /**
     * Insertion adapters, one per table. Each binds a whole entity into an INSERT OR REPLACE
     * statement.
     */
    private final EntityInsertionAdapter readTimeInsertionAdapter;
    private final EntityInsertionAdapter readHistoryInsertionAdapter;
    private final EntityInsertionAdapter totalReadTimeInsertionAdapter;
    /**
     * Deletion adapters match rows by `_id` alone, so every other field of the passed entity is
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter readTimeDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter readHistoryDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter totalReadTimeDeletionAdapter;
    /**
     * Update adapters rewrite every column of the row whose `_id` equals the entity's id. Only
     * read_time and total_read_time have one.
     */
    private final EntityDeletionOrUpdateAdapter readTimeUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter totalReadTimeUpdateAdapter;

    public ReadStatsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.readTimeInsertionAdapter = new EntityInsertionAdapter<com.lanrera.zxbook.reader.stats.ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                // Position 1 feeds nullif(?, 0) in the query, so an id of 0 is written as NULL
                // rather than 0.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                // day is the only value here that can be null. It goes through bindNull, so
                // bindString only ever receives a non-null value.
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.bookId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that collides with an existing key or unique
                // constraint deletes the old row and writes this one. Example: id 0 becomes NULL
                // through nullif, while id 5 replaces any existing row 5.
                return "INSERT OR REPLACE INTO `read_time`(`_id`,`uid`,`day`,`bookId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        // Same scheme as read_time, but with chapterId in place of day. Every value is bound with
        // bindLong, so there is no null branch.
        this.readHistoryInsertionAdapter = new EntityInsertionAdapter<com.lanrera.zxbook.reader.stats.ReadHistory>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                stmt.bindLong(4, value.chapterId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `read_history`(`_id`,`uid`,`bookId`,`chapterId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.totalReadTimeInsertionAdapter = new EntityInsertionAdapter<com.lanrera.zxbook.reader.stats.TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                // Five placeholders here, in the order _id, uid, day, totalTime, freeTotalTime.
                // The binds must follow that exact order.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.totalTime);
                stmt.bindLong(5, value.freeTotalTime);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `total_read_time`(`_id`,`uid`,`day`,`totalTime`,`freeTotalTime`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        // Deletes one read_time row per entity by its id. handleMultiple runs the statement once
        // for each element.
        this.readTimeDeletionAdapter = new EntityDeletionOrUpdateAdapter<com.lanrera.zxbook.reader.stats.ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `read_time` WHERE `_id` = ?";
            }
        };
        this.readHistoryDeletionAdapter = new EntityDeletionOrUpdateAdapter<com.lanrera.zxbook.reader.stats.ReadHistory>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `read_history` WHERE `_id` = ?";
            }
        };
        this.totalReadTimeDeletionAdapter = new EntityDeletionOrUpdateAdapter<com.lanrera.zxbook.reader.stats.TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `total_read_time` WHERE `_id` = ?";
            }
        };
        // Writes every ReadTime column back to the row that has the same id.
        this.readTimeUpdateAdapter = new EntityDeletionOrUpdateAdapter<com.lanrera.zxbook.reader.stats.ReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ReadTime value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.bookId);
                stmt.bindLong(5, value.startTime);
                stmt.bindLong(6, value.endTime);
                // The seventh placeholder is the WHERE key and is bound from the same id as the
                // first. Example: id 7 is bound at positions 1 and 7, so the row keeps its _id
                // while its other columns are overwritten.
                stmt.bindLong(7, value.id);
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation makes the statement throw. That skips
                // setTransactionSuccessful in updateReadTime, so endTransaction rolls the
                // transaction back.
                return "UPDATE OR ABORT `read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`bookId` = ?,`startTime` = ?,`endTime` = ? WHERE `_id` = ?";
            }
        };
        this.totalReadTimeUpdateAdapter = new EntityDeletionOrUpdateAdapter<com.lanrera.zxbook.reader.stats.TotalReadTime>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                if (value.day == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.day);
                }
                stmt.bindLong(4, value.totalTime);
                stmt.bindLong(5, value.freeTotalTime);
                // Here the WHERE key is placeholder 6, because total_read_time has one column
                // fewer than read_time.
                stmt.bindLong(6, value.id);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `total_read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`totalTime` = ?,`freeTotalTime` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public void insertReadTime(ReadTime readTime) {
        // If the insert throws, setTransactionSuccessful is never reached, and endTransaction in
        // finally rolls the change back instead of committing it.
        this.database.beginTransaction();
        try {
            this.readTimeInsertionAdapter.insert(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertReadHistory(ReadHistory readTime) {
        // Same transaction pattern, applied to read_history.
        this.database.beginTransaction();
        try {
            this.readHistoryInsertionAdapter.insert(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertTotalReadTime(TotalReadTime readTime) {
        // Same transaction pattern for total_read_time. Because of OR REPLACE, passing an existing
        // id overwrites that row.
        this.database.beginTransaction();
        try {
            this.totalReadTimeInsertionAdapter.insert(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteReadTimes(ReadTime... readTimes) {
        // All elements are deleted inside one transaction, so either every deletion commits or, if
        // one throws, none do. An empty array commits an empty transaction.
        this.database.beginTransaction();
        try {
            this.readTimeDeletionAdapter.handleMultiple(readTimes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteReadHistories(ReadHistory... readHistories) {
        this.database.beginTransaction();
        try {
            this.readHistoryDeletionAdapter.handleMultiple(readHistories);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteTotalReadTimes(List<TotalReadTime> totalReadTimes) {
        // ReaderStatsManager passes the rows of other days here. An empty list deletes nothing.
        this.database.beginTransaction();
        try {
            this.totalReadTimeDeletionAdapter.handleMultiple(totalReadTimes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateReadTime(ReadTime readTime) {
        // An id with no matching row updates nothing and raises no error. The affected-row count
        // returned by handle is discarded.
        this.database.beginTransaction();
        try {
            this.readTimeUpdateAdapter.handle(readTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateTotalReadTime(TotalReadTime totalReadTime) {
        // Same update pattern for total_read_time, bound by the entity's id.
        this.database.beginTransaction();
        try {
            this.totalReadTimeUpdateAdapter.handle(totalReadTime);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long getCurrentUid() {
        // The query object comes from a shared pool. The finally block closes the cursor first and
        // then returns the query to the pool with release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from read_time", 0);
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ReadTime getReadTimeById(long uid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from read_time WHERE uid = ? LIMIT 1", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are looked up once, before the cursor moves. getColumnIndexOrThrow
            // throws IllegalArgumentException if the result lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final ReadTime _result;
            if (_cursor.moveToFirst()) {
                _result = new ReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                // getString gives null for a NULL day, which matches the nullable bind used on
                // insert and update.
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ReadTime getReadTimeByDay(long uid, String day) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM read_time WHERE uid = ? AND day = ? ORDER BY endTime DESC LIMIT 1", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        // A null day is bound as NULL. In SQL, `day = NULL` is never true, so that call returns
        // null.
        if (day == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, day);
        }
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final ReadTime _result;
            if (_cursor.moveToFirst()) {
                _result = new ReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ReadHistory> getReadHistories(long uid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from read_history WHERE uid = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final List<com.lanrera.zxbook.reader.stats.ReadHistory> _result = new ArrayList<com.lanrera.zxbook.reader.stats.ReadHistory>(_cursor.getCount());
            // moveToNext starts from the position before the first row, so each row is visited
            // exactly once.
            while (_cursor.moveToNext()) {
                final ReadHistory _item;
                _item = new ReadHistory();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TotalReadTime> getTotalReadTimes(long uid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from total_read_time WHERE uid = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
            final int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
            final List<com.lanrera.zxbook.reader.stats.TotalReadTime> _result = new ArrayList<com.lanrera.zxbook.reader.stats.TotalReadTime>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TotalReadTime _item;
                _item = new TotalReadTime();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.day = _cursor.getString(_cursorIndexOfDay);
                _item.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
                _item.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TotalReadTime getTotalReadTimeByDay(long uid, String day) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from total_read_time WHERE uid = ? AND day = ? LIMIT 1", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        if (day == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, day);
        }
        final android.database.Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
            final int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
            final TotalReadTime _result;
            // Missing today's row yields null, which the ReaderStatsManager getters turn into 0.
            if (_cursor.moveToFirst()) {
                _result = new TotalReadTime();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.day = _cursor.getString(_cursorIndexOfDay);
                _result.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
                _result.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
