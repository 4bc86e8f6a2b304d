package com.lanrera.zxbook.book;

import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written queries over permission_record. Every statement binds its arguments from index 1,
 * in the order of the placeholders in its SQL.
 */
public class PermissionRecordDaoImpl implements PermissionRecordDao {
    private final f database;
    private final c_2<PermissionRecord> insertionAdapter;
    private final b_2<PermissionRecord> deletionAdapter;

    public PermissionRecordDaoImpl(f database) {
        this.database = database;
        this.insertionAdapter = new c_2<PermissionRecord>(database) {
            @Override
            public String a() {
                // On a unique-constraint conflict the old row is replaced rather than the insert
                // failing.
                return "INSERT OR REPLACE INTO `permission_record`(`uid`,`bookId`,`chapterId`) VALUES (?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f statement, PermissionRecord value) {
                statement.a(1, value.uid);
                statement.a(2, value.bookId);
                statement.a(3, value.chapterId);
            }
        };
        this.deletionAdapter = new b_2<PermissionRecord>(database) {
            @Override
            public String a() {
                // All three columns must match; a record that differs in any field deletes
                // nothing.
                return "DELETE FROM `permission_record` WHERE `uid` = ? AND `bookId` = ? AND `chapterId` = ?";
            }

            @Override
            public void a(android.arch.b.a.f statement, PermissionRecord value) {
                statement.a(1, value.uid);
                statement.a(2, value.bookId);
                statement.a(3, value.chapterId);
            }
        };
    }

    @Override
    public void insert(PermissionRecord record) {
        database.f();
        try {
            insertionAdapter.a(record);
            // h() is reached only when the write did not throw, while g() in finally runs either
            // way.
            database.h();
        } finally {
            database.g();
        }
    }

    @Override
    public void insertAll(List<PermissionRecord> records) {
        this.database.f();
        try {
            this.deletionAdapter.a(records);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void delete(PermissionRecord record) {
        this.database.f();
        try {
            this.deletionAdapter.a(record);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public PermissionRecord findRecord(long uid, long bookId, long chapterId) {
        final i _statement = i.a("SELECT * FROM permission_record WHERE uid = ? AND bookId = ? AND chapterId = ?", 3);
        int _argIndex = 1;
        _statement.a(_argIndex, uid);
        _argIndex = 2;
        _statement.a(_argIndex, bookId);
        _argIndex = 3;
        _statement.a(_argIndex, chapterId);
        Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final PermissionRecord _result;
            // Only the first matching row is read; no match yields null.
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
            // The cursor is closed even when reading throws.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<Long> findChapterIds(long uid, long bookId) {
        final i _statement = i.a("SELECT chapterId FROM permission_record WHERE uid = ? AND bookId = ?", 2);
        int _argIndex = 1;
        _statement.a(_argIndex, uid);
        _argIndex = 2;
        _statement.a(_argIndex, bookId);
        Cursor _cursor = database.a(_statement);
        try {
            // Capacity is taken from the row count. Column 0 is chapterId, the only selected
            // column.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL chapterId comes back as a null element rather than 0.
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
            _statement.b();
        }
    }

    @Override
    public List<PermissionRecord> findByBookId(long bookId) {
        // Matches by book only, so records of every uid for that book are returned.
        final i _statement = i.a("SELECT * FROM permission_record WHERE bookId = ?", 1);
        int _argIndex = 1;
        _statement.a(_argIndex, bookId);
        Cursor _cursor = database.a(_statement);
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
            _statement.b();
        }
    }
}
