package com.lanrera.zxbook.reader.model.local;

import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocalTextChapterDaoImpl implements LocalTextChapterDao {
    private final f __db;
    private final android.arch.b.b.c_2 __insertionAdapterOfLocalTextChapter;
    private final android.arch.b.b.b_2 __deletionAdapterOfLocalTextChapter;

    public LocalTextChapterDaoImpl(f database) {
        this.__db = database;
        this.__insertionAdapterOfLocalTextChapter = new android.arch.b.b.c_2<LocalTextChapter>(database) {
            @Override
            public String a() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid; a
                // nonzero id replaces the row with that _id.
                return "INSERT OR REPLACE INTO `local_text_chapter`(`_id`,`chapterId`,`name`,`path`,`start`,`end`,`length`,`ori_file_path`,`charset`,`paragraph`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f statement, LocalTextChapter value) {
                // The bind indexes follow the column order in the SQL above; nameByteLength has no
                // column.
                statement.a(1, value.id);
                statement.a(2, value.chapterId);
                if (value.name == null) {
                    statement.a(3);
                } else {
                    statement.a(3, value.name);
                }

                if (value.path == null) {
                    statement.a(4);
                } else {
                    statement.a(4, value.path);
                }

                statement.a(5, value.start);
                statement.a(6, value.end);
                statement.a(7, value.length);
                if (value.originalPath == null) {
                    statement.a(8);
                } else {
                    statement.a(8, value.originalPath);
                }

                if (value.charset == null) {
                    statement.a(9);
                } else {
                    statement.a(9, value.charset);
                }

                statement.a(10, value.paragraph);
            }
        };
        this.__deletionAdapterOfLocalTextChapter = new android.arch.b.b.b_2<LocalTextChapter>(database) {
            @Override
            public String a() {
                // Only _id is matched, so chapters with id 0 remove nothing.
                return "DELETE FROM `local_text_chapter` WHERE `_id` = ?";
            }

            @Override
            public void a(android.arch.b.a.f statement, LocalTextChapter value) {
                statement.a(1, value.id);
            }
        };
    }

    @Override
    public void insert(List<LocalTextChapter> textChapterList) {
        this.__db.f();

        try {
            this.__insertionAdapterOfLocalTextChapter.a(textChapterList);
            this.__db.h();
        } finally {
            this.__db.g();
        }

    }

    @Override
    public void delete(List<LocalTextChapter> textChapterList) {
        this.__db.f();

        try {
            this.__deletionAdapterOfLocalTextChapter.a(textChapterList);
            this.__db.h();
        } finally {
            this.__db.g();
        }

    }

    @Override
    public List<LocalTextChapter> queryByPath(String path) {
        // Matches on ori_file_path, which maps to originalPath.
        i _statement = i.a("select * from local_text_chapter where ori_file_path = ?", 1);
        if (path == null) {
            _statement.a(1);
        } else {
            _statement.a(1, path);
        }

        Cursor _cursor = this.__db.a(_statement);

        LocalTextChapter _item;
        List<LocalTextChapter> _result;
        try {
            // Columns are found by name, so a missing column throws IllegalArgumentException
            // instead of reading a wrong column.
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
            // The list is sized from the row count; no rows yields an empty list, not null.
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
            // The cursor is closed in finally, so a failed read still releases it.
            _cursor.close();
            _statement.b();
        }

        return _result;
    }
}
