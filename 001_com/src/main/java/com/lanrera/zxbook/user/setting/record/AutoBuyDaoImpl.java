/*
 * Runs the auto_buy_record table operations on a Room database. Each write runs inside its own
 * transaction, and each read binds arguments to a pooled query, copies every cursor row into a new
 * AutoBuyRecord, then closes the cursor and returns the query to the pool. The two prepared
 * adapters are built once in the constructor and reused for every call.
 */
package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AutoBuyDaoImpl implements AutoBuyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfAutoBuyRecord;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAutoBuyRecord;
    public AutoBuyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAutoBuyRecord = new EntityInsertionAdapter<AutoBuyRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0, the default for a record never read from the
                // table, into NULL for `_id`; OR REPLACE lets a row that collides on a unique key
                // be overwritten instead of failing.
                return "INSERT OR REPLACE INTO `auto_buy_record`(`_id`,`uid`,`bookId`,`bookName`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // A null book name is stored as SQL NULL.
                if (value.bookName == null) {
                  stmt.bindNull(4);
                } else {
                  stmt.bindString(4, value.bookName);
                }
            }
        };
        this.__deletionAdapterOfAutoBuyRecord = new EntityDeletionOrUpdateAdapter<AutoBuyRecord>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched only by `_id`, so records must carry the id read back from the
                // table.
                return "DELETE FROM `auto_buy_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insert(AutoBuyRecord record) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAutoBuyRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<AutoBuyRecord> records) {
        __db.beginTransaction();
        try {
            // Runs the delete once per record inside the same transaction, so the whole batch
            // commits or none of it does.
            __deletionAdapterOfAutoBuyRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AutoBuyRecord> getRecords(long uid) {
        final String _sql = "SELECT * FROM auto_buy_record WHERE uid = ?";
        // The statement is taken from Room's pool and must be released, which the finally block
        // does even when reading fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow fails fast if the table lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            final List<AutoBuyRecord> _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AutoBuyRecord _item;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String _tmpBookName;
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item = new AutoBuyRecord(_tmpUid,_tmpBookId,_tmpBookName);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // The constructor takes no id, so the key is set afterwards.
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AutoBuyRecord> getRecordsByBooks(long uid, long[] bookId) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM auto_buy_record WHERE uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and bookId in (");
        // A null array throws NullPointerException here; an empty one adds no placeholders.
        final int _inputSize = bookId.length;
        // For bookId {7, 9} the SQL becomes "... WHERE uid = ? and bookId in (?,?)" with three
        // arguments: uid at index 1, then 7 and 9 at indexes 2 and 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        // Book ids start at index 2 because index 1 holds uid.
        _argIndex = 2;
        for (long _item_1 : bookId) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            // Rows come back in whatever order SQLite returns them, since the query has no ORDER
            // BY.
            final List<AutoBuyRecord> _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AutoBuyRecord _item_2;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String _tmpBookName;
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item_2 = new AutoBuyRecord(_tmpUid,_tmpBookId,_tmpBookName);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_2.id = _tmpId;
                _result.add(_item_2);
            }
            return _result;
        } finally {
            // Runs whether the loop finished or threw, so the cursor is closed and the pooled
            // statement released in both cases.
            _cursor.close();
            _statement.release();
        }
    }
}
