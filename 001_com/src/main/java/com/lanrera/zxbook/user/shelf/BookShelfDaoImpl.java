/*
 * Implements the bookshelf DAO on a Room database with hand-written SQL over the book_shelf_record
 * table. The constructor builds three statement adapters that share one database:
 * insert-or-replace, delete by _id, and full-row update by _id. The six write methods each wrap a
 * single adapter call in a transaction. The two query methods build SQL with one placeholder per
 * filter value, bind the values in placeholder order, and map each cursor row back into a new
 * BookShelfRecord. Column names, placeholder positions and record fields must stay aligned across
 * the adapters and both cursor mappings.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDaoImpl implements BookShelfDao {
    /**
     * Database used for transactions and queries. The three adapters below also compile their
     * statements against it.
     */
    private final RoomDatabase __db;
    /**
     * Binds all 19 record fields and runs the INSERT OR REPLACE statement once per record.
     */
    private final EntityInsertionAdapter<BookShelfRecord> __insertionAdapterOfBookShelfRecord;
    /**
     * Binds only the record's id and deletes the row with that _id.
     */
    private final EntityDeletionOrUpdateAdapter<BookShelfRecord> __deletionAdapterOfBookShelfRecord;
    /**
     * Binds every field plus the id again, and rewrites the whole row whose _id matches.
     */
    private final EntityDeletionOrUpdateAdapter<BookShelfRecord> __updateAdapterOfBookShelfRecord;

    /**
     * The adapters only hold the SQL text and binding code here. Statements are prepared when the
     * write methods call them.
     */
    public BookShelfDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfBookShelfRecord = new EntityInsertionAdapter<BookShelfRecord>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, BookShelfRecord value) {
                // Parameter positions 1 to 19 follow the column order in createQuery. Reordering
                // either side writes values into the wrong columns.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.uid);
                // String fields may be null, so each one is bound as SQL NULL instead of calling
                // bindString with null. The primitive fields never need this check.
                if (value.bookName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.bookName);
                }
                statement.bindLong(5, value.lastUpdateChapter);
                if (value.folderName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.folderName);
                }
                if (value.auth == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.auth);
                }
                if (value.path == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.path);
                }
                if (value.image == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.image);
                }
                statement.bindLong(10, value.bookType);
                statement.bindLong(11, value.status);
                statement.bindLong(12, value.addTime);
                // The boolean is stored as 1 or 0. The query mappings read any non-zero value back
                // as true.
                statement.bindLong(13, value.isUpdate ? 1L : 0L);
                statement.bindLong(14, value.updateChapters);
                statement.bindLong(15, value.chapterId);
                statement.bindLong(16, value.paragraphIndex);
                statement.bindLong(17, value.wordIndex);
                statement.bindLong(18, value.charIndex);
                if (value.bookMark == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.bookMark);
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL into _id when the record's id is 0, so the database
                // supplies the key. Any other id is written as given. OR REPLACE then removes an
                // existing row that conflicts on a unique constraint, such as the same _id, before
                // inserting.
                return "INSERT OR REPLACE INTO `book_shelf_record`(`_id`,`bookId`,`uid`,`bookName`,`lastUpdateChapter`,`folderName`,`auth`,`path`,`image`,`bookType`,`status`,`addTime`,`isUpdate`,`updateChapters`,`chapterId`,`paragraphIndex`,`wordIndex`,`charIndex`,`bookMark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfBookShelfRecord = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, BookShelfRecord value) {
                // Only the id matters for deletion. A record whose id matches no row deletes
                // nothing and raises no error.
                statement.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `book_shelf_record` WHERE `_id` = ?";
            }
        };
        this.__updateAdapterOfBookShelfRecord = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(database) {
            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement statement, BookShelfRecord value) {
                // Positions 1 to 19 repeat the insert binding so the SET list lines up with the
                // same fields.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.bookId);
                statement.bindLong(3, value.uid);
                if (value.bookName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.bookName);
                }

                statement.bindLong(5, value.lastUpdateChapter);
                if (value.folderName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.folderName);
                }

                if (value.auth == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.auth);
                }

                if (value.path == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.path);
                }

                if (value.image == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.image);
                }

                statement.bindLong(10, value.bookType);
                statement.bindLong(11, value.status);
                statement.bindLong(12, value.addTime);
                statement.bindLong(13, value.isUpdate ? 1L : 0L);
                statement.bindLong(14, value.updateChapters);
                statement.bindLong(15, value.chapterId);
                statement.bindLong(16, value.paragraphIndex);
                statement.bindLong(17, value.wordIndex);
                statement.bindLong(18, value.charIndex);
                if (value.bookMark == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.bookMark);
                }

                // Position 20 is the WHERE _id value. Because it equals position 1, _id is set to
                // itself, and an update cannot move a record to a new key.
                statement.bindLong(20, value.id);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw. A record whose _id matches no row
                // updates nothing without error.
                return "UPDATE OR ABORT `book_shelf_record` SET `_id` = ?,`bookId` = ?,`uid` = ?,`bookName` = ?,`lastUpdateChapter` = ?,`folderName` = ?,`auth` = ?,`path` = ?,`image` = ?,`bookType` = ?,`status` = ?,`addTime` = ?,`isUpdate` = ?,`updateChapters` = ?,`chapterId` = ?,`paragraphIndex` = ?,`wordIndex` = ?,`charIndex` = ?,`bookMark` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public void insert(BookShelfRecord... records) {
        this.__db.beginTransaction();

        // setTransactionSuccessful() is reached only when the whole batch returns normally. endTransaction() runs in finally either
        // way, including when a record fails partway through.
        try {
            this.__insertionAdapterOfBookShelfRecord.insert(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Same commit-all-or-nothing behaviour as insert, for a List. An exception before
     * setTransactionSuccessful leaves the transaction unmarked, so endTransaction rolls back every
     * row of the batch.
     */
    @Override
    public void insertAll(List<BookShelfRecord> records) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfBookShelfRecord.insert(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Deletes each record by its _id inside one transaction. The count that handleMultiple returns
     * is ignored.
     */
    @Override
    public void delete(BookShelfRecord... records) {
        this.__db.beginTransaction();

        try {
            // handleMultiple binds and executes the delete statement once per record, in array
            // order.
            this.__deletionAdapterOfBookShelfRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * List form of delete. A failure on any record rolls back the rows already deleted in this
     * call.
     */
    @Override
    public void deleteAll(List<BookShelfRecord> records) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfBookShelfRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Rewrites each record's full row by _id inside one transaction. The affected-row count is
     * discarded, so a caller cannot tell whether any row matched.
     */
    @Override
    public void update(BookShelfRecord... records) {
        this.__db.beginTransaction();

        try {
            // If one record fails under OR ABORT, the exception skips setTransactionSuccessful,
            // and earlier updates in the batch are rolled back too.
            this.__updateAdapterOfBookShelfRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * List form of update, with the same all-or-nothing transaction.
     */
    @Override
    public void updateAll(List<BookShelfRecord> records) {
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfBookShelfRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Returns a new list, possibly empty, of the user's records whose status and bookType each
     * appear in the given arrays. A null array throws NullPointerException at its length read. An
     * empty array produces an empty IN list, which SQLite treats as false, so the result is empty.
     */
    @Override
    public List<BookShelfRecord> query(long uid,int[] status, int[] types) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM book_shelf_record WHERE status in (");
        int _inputSize = status.length;
        // appendPlaceholders writes one "?" per value, comma-separated. For status {1, 2} and
        // types {3}, the SQL reads "... status in (?,?) AND bookType in (?) AND uid = ? ORDER BY
        // addTime DESC".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND bookType in (");
        int _inputSize_1 = types.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") AND uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ORDER BY addTime DESC");
        String _sql = _stringBuilder.toString();
        // The parameter count must equal the placeholders written above. For that example it is 1
        // + 2 + 1 = 4.
        int _argCount = 1/*uid*/ + _inputSize + _inputSize_1;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite parameters start at 1. The status values take positions 1 to status.length.
        int _argIndex = 1;

        for(int _item : status) {
            _statement.bindLong(_argIndex, _item);
            ++_argIndex;
        }

        // Types start right after the status values. In the example, type 3 goes to position 3.
        _argIndex = 1 + _inputSize;
        for (int _item_1 : types) {
            _statement.bindLong(_argIndex, _item_1);
            ++_argIndex;
        }

        // uid is the last placeholder. In the example, 1 + 2 + 1 puts it at position 4.
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, uid);
        // From here the cursor and the pooled statement must both be freed, which the finally
        // block below does on every path.
        Cursor _cursor = this.__db.query(_statement);

        try {
            // Indices are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks a named column.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfLastUpdateChapter = _cursor.getColumnIndexOrThrow("lastUpdateChapter");
            int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folderName");
            int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("bookType");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
            int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
            int _cursorIndexOfUpdateChapters = _cursor.getColumnIndexOrThrow("updateChapters");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            int _cursorIndexOfWordIndex = _cursor.getColumnIndexOrThrow("wordIndex");
            int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            int _cursorIndexOfBookMark = _cursor.getColumnIndexOrThrow("bookMark");
            // Capacity is the row count, so adding one record per row never needs to grow the
            // list.
            List<BookShelfRecord> _result = new ArrayList<>(_cursor.getCount());

            // Each row becomes a fresh BookShelfRecord, in the cursor's addTime-descending order.
            while (_cursor.moveToNext()) {
                BookShelfRecord _item_2 = new BookShelfRecord();
                _item_2.id = _cursor.getLong(_cursorIndexOfId);
                _item_2.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item_2.uid = _cursor.getLong(_cursorIndexOfUid);
                _item_2.bookName = _cursor.getString(_cursorIndexOfBookName);
                _item_2.lastUpdateChapter = _cursor.getInt(_cursorIndexOfLastUpdateChapter);
                _item_2.folderName = _cursor.getString(_cursorIndexOfFolderName);
                _item_2.auth = _cursor.getString(_cursorIndexOfAuth);
                _item_2.path = _cursor.getString(_cursorIndexOfPath);
                _item_2.image = _cursor.getString(_cursorIndexOfImage);
                _item_2.bookType = _cursor.getInt(_cursorIndexOfBookType);
                _item_2.status = _cursor.getInt(_cursorIndexOfStatus);
                _item_2.addTime = _cursor.getLong(_cursorIndexOfAddTime);
                // isUpdate is held as an integer column. Only 0 maps to false.
                int _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _item_2.isUpdate = _tmp != 0;
                _item_2.updateChapters = _cursor.getInt(_cursorIndexOfUpdateChapters);
                _item_2.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item_2.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item_2.wordIndex = _cursor.getInt(_cursorIndexOfWordIndex);
                _item_2.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item_2.bookMark = _cursor.getString(_cursorIndexOfBookMark);
                _result.add(_item_2);
            }

            return _result;
        } finally {
            // The cursor is closed first, then the RoomSQLiteQuery is released back to Room's
            // shared pool. The statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the user's records for one bookId whose path is in the given array and whose status
     * is in the given array, newest addTime first. As in query, an empty array yields an empty
     * result and a null array throws.
     */
    @Override
    public List<BookShelfRecord> queryByBook(long uid, long bookId, String[] path, int[] status) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Placeholder order is bookId, then the paths, then the statuses, then uid. The binding
        // code below follows the same order.
        _stringBuilder.append("SELECT * FROM book_shelf_record WHERE bookId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND path in (");
        int _inputSize = path.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND status in (");
        int _inputSize_1 = status.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") AND uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ORDER BY addTime DESC");
        String _sql = _stringBuilder.toString();
        // One for bookId, one per path, one per status, and one for uid. For path {"a", "b"} and
        // status {1}, that gives 1 + 2 + 1 + 1 = 5.
        int _argCount = 1 + _inputSize + _inputSize_1 +1;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // bookId always takes position 1, so the paths start at position 2.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;

        for (String _item : path) {
            // A null path is bound as NULL. In SQL, path IN (NULL) never matches, so a null entry
            // does not select rows whose path is NULL.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }

            ++_argIndex;
        }

        // Statuses follow the paths. In the example, status 1 lands at position 2 + 2 = 4.
        _argIndex = 2+ _inputSize;
        for (int _item_1 : status) {
            _statement.bindLong(_argIndex, _item_1);
            ++_argIndex;
        }

        // uid is the final placeholder. In the example it lands at position 2 + 2 + 1 = 5,
        // matching the argument count.
        _argIndex = 2+ _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, uid);
        // The row mapping below is identical to query. A column change must be made in both
        // methods and in both adapters.
        Cursor _cursor = this.__db.query(_statement);

        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfLastUpdateChapter = _cursor.getColumnIndexOrThrow("lastUpdateChapter");
            int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folderName");
            int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("bookType");
            int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
            int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
            int _cursorIndexOfUpdateChapters = _cursor.getColumnIndexOrThrow("updateChapters");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            int _cursorIndexOfWordIndex = _cursor.getColumnIndexOrThrow("wordIndex");
            int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            int _cursorIndexOfBookMark = _cursor.getColumnIndexOrThrow("bookMark");
            // The list is presized to the row count, as in query.
            List<BookShelfRecord> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                BookShelfRecord _item_2 = new BookShelfRecord();
                _item_2.id = _cursor.getLong(_cursorIndexOfId);
                _item_2.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item_2.uid = _cursor.getLong(_cursorIndexOfUid);
                _item_2.bookName = _cursor.getString(_cursorIndexOfBookName);
                _item_2.lastUpdateChapter = _cursor.getInt(_cursorIndexOfLastUpdateChapter);
                _item_2.folderName = _cursor.getString(_cursorIndexOfFolderName);
                _item_2.auth = _cursor.getString(_cursorIndexOfAuth);
                _item_2.path = _cursor.getString(_cursorIndexOfPath);
                _item_2.image = _cursor.getString(_cursorIndexOfImage);
                _item_2.bookType = _cursor.getInt(_cursorIndexOfBookType);
                _item_2.status = _cursor.getInt(_cursorIndexOfStatus);
                _item_2.addTime = _cursor.getLong(_cursorIndexOfAddTime);
                // Any non-zero stored value becomes true.
                int _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _item_2.isUpdate = _tmp != 0;
                _item_2.updateChapters = _cursor.getInt(_cursorIndexOfUpdateChapters);
                _item_2.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item_2.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item_2.wordIndex = _cursor.getInt(_cursorIndexOfWordIndex);
                _item_2.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item_2.bookMark = _cursor.getString(_cursorIndexOfBookMark);
                _result.add(_item_2);
            }

            return _result;
        } finally {
            // Closes the cursor and returns the statement to the pool, even when the mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
