/*
 * Runs operations on the update_notification_record table, which keeps an accepted flag per user
 * and book. Writes run inside their own transaction through adapters built once in the
 * constructor; reads bind arguments to a pooled query, turn each cursor row into an
 * UpdateNotificationRecord, and always close the cursor and release the query. The accepted flag
 * is kept as an integer column and converted on the way in and out.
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

public class UpdateNotificationDaoImpl implements UpdateNotificationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfUpdateNotificationRecord;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUpdateNotificationRecord;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUpdateNotificationRecord;
    public UpdateNotificationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUpdateNotificationRecord = new EntityInsertionAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif makes an unset id of 0 go in as NULL for `_id`, and OR REPLACE overwrites
                // a row that collides on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `update_notification_record`(`_id`,`uid`,`bookId`,`accepted`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // true is stored as 1 and false as 0.
                stmt.bindLong(4, value.accepted ? 1 : 0);
            }
        };
        this.__deletionAdapterOfUpdateNotificationRecord = new EntityDeletionOrUpdateAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `update_notification_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfUpdateNotificationRecord = new EntityDeletionOrUpdateAdapter<UpdateNotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // Rewrites every column, including `_id`, on the row whose `_id` equals the
                // record's id; OR ABORT makes a constraint violation throw and undo this
                // statement.
                return "UPDATE OR ABORT `update_notification_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`accepted` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpdateNotificationRecord value) {
                // Slots 1 to 4 follow the SET list order.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                stmt.bindLong(4, value.accepted ? 1 : 0);
                // The fifth slot is the WHERE key; it repeats the id so the row keeps its key, and
                // a record whose id matches no row changes nothing.
                stmt.bindLong(5, value.id);
            }
        };
    }

    @Override
    public void insert(UpdateNotificationRecord record) {
        // Skipping setTransactionSuccessful on an exception makes endTransaction roll the insert
        // back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUpdateNotificationRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(UpdateNotificationRecord... records) {
        __db.beginTransaction();
        try {
            // Updates each record in turn within one transaction, so a failure partway leaves none
            // of the batch applied.
            __updateAdapterOfUpdateNotificationRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UpdateNotificationRecord> getRecords(long uid) {
        final String _sql = "SELECT * FROM update_notification_record WHERE uid = ?";
        // Pooled statement; released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // A missing column throws rather than reading a wrong index.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfAccepted = _cursor.getColumnIndexOrThrow("accepted");
            // Sized from the row count so the list need not grow.
            final List<UpdateNotificationRecord> _result = new ArrayList<UpdateNotificationRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UpdateNotificationRecord _item;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpAccepted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAccepted);
                // Any nonzero value reads back as true, matching the 1 written on insert.
                _tmpAccepted = _tmp != 0;
                _item = new UpdateNotificationRecord(_tmpUid,_tmpBookId,_tmpAccepted);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // The id is assigned after construction because the constructor has no id
                // parameter.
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
    public List<UpdateNotificationRecord> getRecordsByBooks(long uid, long[] bookId) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM update_notification_record WHERE uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and bookId in (");
        // A null array throws NullPointerException; with bookId {4} the SQL ends in "bookId in
        // (?)" and takes two arguments.
        final int _inputSize = bookId.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        // Index 1 is uid, so the book ids fill indexes 2 onward.
        _argIndex = 2;
        for (long _item_1 : bookId) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        // The query runs synchronously on the calling thread.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfAccepted = _cursor.getColumnIndexOrThrow("accepted");
            // Without ORDER BY, row order is whatever SQLite yields.
            final List<UpdateNotificationRecord> _result = new ArrayList<UpdateNotificationRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UpdateNotificationRecord _item_2;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpAccepted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAccepted);
                _tmpAccepted = _tmp != 0;
                _item_2 = new UpdateNotificationRecord(_tmpUid,_tmpBookId,_tmpAccepted);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_2.id = _tmpId;
                _result.add(_item_2);
            }
            return _result;
        } finally {
            // Closing and releasing happen even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
