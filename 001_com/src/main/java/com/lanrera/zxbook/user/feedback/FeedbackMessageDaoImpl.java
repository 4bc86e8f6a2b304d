/*
 * Stores FeedbackMessage objects in the SQLite table feedback_message through Room's support
 * classes, using the RoomDatabase passed to the constructor. Each write runs in its own
 * transaction: inserts use an INSERT OR REPLACE adapter, whole-row updates use an UPDATE OR ABORT
 * adapter keyed on _id, and a reusable statement changes status alone. Reads turn each row into a
 * FeedbackMessage, mapping the columns message and time onto content and createTime and turning
 * the stored 0/1 read value back into a boolean. imageList is written and read through the same
 * FeedbackJsonConverter instance, so the stored text format is whatever that converter produces.
 */
package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMessageDaoImpl implements FeedbackMessageStore {
    /**
     * Every method opens its transactions and runs its queries on this database.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused for each insert.
     */
    private final EntityInsertionAdapter __insertAdapterOfFeedbackMessage;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFeedbackMessage;
    private final SharedSQLiteStatement updateStatusStatement;

    /**
     * Both directions use this converter, so changing its format changes how existing imageList
     * rows are read back.
     */
    private final FeedbackJsonConverter imageConverter = new FeedbackJsonConverter();

    /**
     * This goes through the INSERT OR REPLACE adapter. A message
     * whose _id has no row yet is added, and one whose _id matches replaces that whole row.
     */
    @Override
    public void insertOrReplace(FeedbackMessage message) {
        // If insert() throws, setTransactionSuccessful() is skipped and endTransaction() rolls the
        // write back.
        this.__db.beginTransaction();
        try {
            this.__insertAdapterOfFeedbackMessage.insert(message);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Uses the same INSERT OR REPLACE adapter as insertOrReplace(), for every element of the list.
     */
    @Override
    public void insertOrReplaceAll(List<FeedbackMessage> messageList) {
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction, so if any element fails, none of the
            // list is kept.
            this.__insertAdapterOfFeedbackMessage.insert(messageList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public FeedbackMessageDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Positions 1–8 follow the column order in createQuery(), so adding or moving a column
        // means changing both the query and these bindings together.
        this.__insertAdapterOfFeedbackMessage = new EntityInsertionAdapter<FeedbackMessage>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FeedbackMessage value) {
                // Null strings are bound as SQL NULL explicitly, not passed to bindString().
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                stmt.bindLong(2, value.feedbackId);
                stmt.bindLong(3, (long) value.type);
                if (value.content == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.content);
                }
                // The converter's output decides between NULL and text for the imageList column,
                // and the converter is called even when imageList is null.
                String _tmp = imageConverter.imageListToString(value.imageList);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                stmt.bindLong(6, value.createTime);
                // The boolean is stored as 1 or 0, and the loaders turn any non-zero value back
                // into true.
                stmt.bindLong(7, (long) (value.read ? 1 : 0));
                stmt.bindLong(8, (long) value.status);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `feedback_message`(`_id`,`feedbackId`,`type`,`message`,`imageList`,`time`,`read`,`status`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        // The first eight bindings are the same as the insert adapter's, and a ninth parameter
        // supplies the WHERE key.
        this.__updateAdapterOfFeedbackMessage = new EntityDeletionOrUpdateAdapter<FeedbackMessage>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FeedbackMessage value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                stmt.bindLong(2, value.feedbackId);
                stmt.bindLong(3, (long) value.type);
                if (value.content == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.content);
                }
                String _tmp = imageConverter.imageListToString(value.imageList);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                stmt.bindLong(6, value.createTime);
                stmt.bindLong(7, (long) (value.read ? 1 : 0));
                stmt.bindLong(8, (long) value.status);
                // Parameter 9 is taken from the same id field as parameter 1, so a matched row
                // keeps its _id.
                if (value.id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.id);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `feedback_message` SET `_id` = ?,`feedbackId` = ?,`type` = ?,`message` = ?,`imageList` = ?,`time` = ?,`read` = ?,`status` = ? WHERE `_id` = ?";
            }
        };
        // The statement is compiled once and shared, and each use has to acquire() it and
        // release() it again.
        this.updateStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE feedback_message SET status= ? WHERE _id = ?";
            }
        };
    }

    /**
     * This goes through the UPDATE OR ABORT adapter keyed on _id. A
     * message with no existing row with that _id is not added.
     */
    @Override
    public void updateAll(List<FeedbackMessage> messages) {
        this.__db.beginTransaction();
        try {
            // If UPDATE OR ABORT fails on any element, the exception skips
            // setTransactionSuccessful() and the whole batch is rolled back.
            __updateAdapterOfFeedbackMessage.handleMultiple(messages);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same as updateAll() for one message: only a row whose _id already exists is changed.
     */
    @Override
    public void update(FeedbackMessage message) {
        this.__db.beginTransaction();
        try {
            __updateAdapterOfFeedbackMessage.handle(message);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Runs the status UPDATE from updateStatusStatement and returns the number of rows
     * changed.
     */
    @Override
    public int updateStatus(String messageId, int status) {
        // The statement is acquired outside the try block and released in finally after
        // endTransaction(), so it is returned even when execution throws.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = updateStatusStatement.acquire();

        __db.beginTransaction();
        try {
            // Index 1 is the SET status value and index 2 is the WHERE _id value, matching the
            // order of the placeholders in the SQL.
            _stmt.bindLong(1, status);
            if (messageId == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, messageId);
            }
            // The result is the number of rows changed: for example 1 for an existing _id and 0
            // for an unknown or null one.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.updateStatusStatement.release(_stmt);
        }
    }

    @Override
    public List<FeedbackMessage> loadAll() {
        final String _sql = "SELECT * FROM feedback_message";
        // The query has no placeholders, so 0 is passed as the argument count.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Each column index is looked up once before the loop, and a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            // An empty table gives an empty list, never null.
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.feedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfImageList);
                List<String> _tmpImageList;
                // The raw column text, which may be null, goes straight to the converter.
                _tmpImageList = this.imageConverter.stringToImageList(_tmp);
                _item.imageList = _tmpImageList;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                // Example: a stored 1 gives true and a stored 0 gives false.
                _item.read = _tmpRead != 0;
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countUnread() {
        // Only rows that are both unread and have status 0 are counted, and COUNT(feedbackId)
        // would skip any row whose feedbackId were NULL.
        final String _sql = "SELECT COUNT(feedbackId) FROM feedback_message WHERE read = 0 AND status = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _result;
            // An aggregate query normally returns one row, so the fallback to 0 only applies when
            // there is none.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FeedbackMessage> loadByFeedbackId(long feedbackId) {
        // Rows come back oldest first by the time column, which holds createTime.
        final String _sql = "SELECT * FROM feedback_message WHERE feedbackId = ? ORDER BY time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The single placeholder is index 1.
        _statement.bindLong(1, feedbackId);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.feedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfImageList);
                List<String> _tmpImageList;
                _tmpImageList = this.imageConverter.stringToImageList(_tmp);
                _item.imageList = _tmpImageList;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.read = _tmpRead != 0;
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FeedbackMessage> loadUnreadByFeedbackId(long feedbackId) {
        // The filter is status = 0 together with the feedbackId, and the read column is not tested
        // here.
        final String _sql = "SELECT * FROM feedback_message WHERE feedbackId = ? AND status = 0 ORDER BY time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, feedbackId);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFeedbackId = _cursor.getColumnIndexOrThrow("feedbackId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfImageList = _cursor.getColumnIndexOrThrow("imageList");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> _result = new ArrayList<FeedbackMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbackMessage _item;
                _item = new FeedbackMessage();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.feedbackId = _cursor.getLong(_cursorIndexOfFeedbackId);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfImageList);
                List<String> _tmpImageList;
                _tmpImageList = this.imageConverter.stringToImageList(_tmp);
                _item.imageList = _tmpImageList;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.read = _tmpRead != 0;
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
