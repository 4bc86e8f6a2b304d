/*
 * Implements the chapter DAO directly on a RoomDatabase with fixed SQL. Inserts and deletes each
 * run a whole batch inside one transaction, so a failure part way rolls the batch back.
 * queryByPath maps each cursor row onto a new LocalTextChapter. The column lists in the insert
 * statement, its bind method and the query mapping must stay in the same order and in step with
 * the table.
 */
package com.lanrera.zxbook.reader.model.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocalTextChapterDaoImpl implements LocalTextChapterDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfLocalTextChapter;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalTextChapter;

    public LocalTextChapterDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfLocalTextChapter = new EntityInsertionAdapter<LocalTextChapter>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh _id; a
                // non-zero id replaces the row holding that _id.
                return "INSERT OR REPLACE INTO `local_text_chapter`(`_id`,`chapterId`,`name`,`path`,`start`,`end`,`length`,`ori_file_path`,`charset`,`paragraph`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalTextChapter value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.chapterId);
                if (value.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.name);
                }

                if (value.path == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.path);
                }

                statement.bindLong(5, value.start);
                statement.bindLong(6, value.end);
                statement.bindLong(7, value.length);
                if (value.originalPath == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.originalPath);
                }

                if (value.charset == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.charset);
                }

                statement.bindLong(10, value.paragraph);
            }
        };
        this.__deletionAdapterOfLocalTextChapter = new EntityDeletionOrUpdateAdapter<LocalTextChapter>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on _id alone, so an item whose id is still 0 deletes nothing.
                return "DELETE FROM `local_text_chapter` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalTextChapter value) {
                statement.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insert(List<LocalTextChapter> textChapterList) {
        // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so an
        // exception from any row undoes the whole batch.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfLocalTextChapter.insert(textChapterList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void delete(List<LocalTextChapter> textChapterList) {
        this.__db.beginTransaction();

        try {
            // Binds and executes the delete statement once per list item.
            this.__deletionAdapterOfLocalTextChapter.handleMultiple(textChapterList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public List<LocalTextChapter> queryByPath(String path) {
        // The acquired statement comes from a shared pool and must be released, which the finally
        // block does after closing the cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from local_text_chapter where ori_file_path = ?", 1);
        // A null path binds NULL, and ori_file_path = NULL is never true in SQL, so the result is
        // then an empty list.
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }

        Cursor _cursor = this.__db.query(_statement);

        LocalTextChapter _item;
        List<LocalTextChapter> _result;
        try {
            // Column positions are resolved once before the loop; a missing column throws
            // IllegalArgumentException.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            int _cursorIndexOfKEYORIFILEPATH = _cursor.getColumnIndexOrThrow("ori_file_path");
            int _cursorIndexOfCharset = _cursor.getColumnIndexOrThrow("charset");
            int _cursorIndexOfParagraph = _cursor.getColumnIndexOrThrow("paragraph");
            // Sized to the row count, so adding every row never grows the list.
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                _item = new LocalTextChapter();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.start = _cursor.getLong(_cursorIndexOfStart);
                _item.end = _cursor.getLong(_cursorIndexOfEnd);
                _item.length = _cursor.getInt(_cursorIndexOfLength);
                _item.originalPath = _cursor.getString(_cursorIndexOfKEYORIFILEPATH);
                _item.charset = _cursor.getString(_cursorIndexOfCharset);
                _item.paragraph = _cursor.getInt(_cursorIndexOfParagraph);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
