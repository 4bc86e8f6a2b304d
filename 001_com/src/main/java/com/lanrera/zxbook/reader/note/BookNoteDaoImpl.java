/*
 * Stores and reads reading notes in the `book_note` table through Room, mapping each field of a
 * BookNoteModel to a positional SQL parameter on the way in and to a named cursor column on the
 * way out. The constructor builds three statement adapters once: insert-or-replace, delete by
 * `_id`, and full-row update by `_id`. Each write method wraps one adapter call in a transaction
 * that commits only if the call returns normally. The five query methods each take a pooled
 * RoomSQLiteQuery, bind their filters, copy every cursor row into a new BookNoteModel, and close
 * the cursor and release the query in a finally block. The 25-value bind order in the insert and
 * update binders must match the column lists in their SQL, and the readers look up columns by
 * name, so a schema change touches every one of these places.
 */
package com.lanrera.zxbook.reader.note;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over a single RoomDatabase. Besides the three adapters it holds no state between calls,
 * so each method stands alone and no call order is required.
 */
public class BookNoteDaoImpl implements BookNoteDao {
    /**
     * Source of transactions for the write methods and of cursors for the query methods; every
     * method here goes through it.
     */
    private final RoomDatabase database;
    /**
     * Writes a whole note with INSERT OR REPLACE and reports the row id. Bound positions 1 to 25
     * follow the column list in its query.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes by primary key only, so every field of the passed note except id is ignored.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Rewrites all 25 columns of the row whose `_id` equals the note's id. It binds one more
     * parameter than the insert, for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Builds all three adapters up front. Each anonymous subclass pairs the SQL text from
     * createQuery with a bind method that fills that text's placeholders by position.
     */
    public BookNoteDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binder and SQL for insert(): bind writes the 25 values in the same order as the column
        // list in createQuery below.
        this.insertionAdapter = new EntityInsertionAdapter<BookNoteModel>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, BookNoteModel value) {
                // Position 1 feeds nullif(?, 0) in the SQL, so an id of 0 is stored as NULL rather
                // than 0; createQuery shows the effect.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.uid);
                statement.bindLong(3, value.bookId);
                // Each nullable string field binds SQL NULL when it is null and its text
                // otherwise, because the Android SQLite program classes reject a null passed to
                // bindString. The same pattern covers positions 4 to 8.
                if (value.bookPath == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.bookPath);
                }
                if (value.chapterName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.chapterName);
                }
                if (value.progress == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.progress);
                }
                if (value.text == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.text);
                }
                if (value.note == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.note);
                }
                // Booleans are stored as 1 or 0 because SQLite has no boolean type. For example,
                // secret true, delete false and mark true bind 1, 0 and 1 at positions 9 to 11.
                statement.bindLong(9, value.secret ? 1L : 0L);
                statement.bindLong(10, value.delete ? 1L : 0L);
                statement.bindLong(11, value.mark ? 1L : 0L);
                // Both times are bound as raw longs with no unit conversion, and the readers
                // return them unchanged.
                statement.bindLong(12, value.createTime);
                statement.bindLong(13, value.modifyTime);
                // Positions 14 to 25 hold three anchors of four values each (chapter, paragraph,
                // element, char) for start, end and align. The int indexes widen to long here and
                // are read back with getInt.
                statement.bindLong(14, value.startChapterId);
                statement.bindLong(15, value.startParagraphIndex);
                statement.bindLong(16, value.startElementIndex);
                statement.bindLong(17, value.startCharIndex);
                statement.bindLong(18, value.endChapterId);
                statement.bindLong(19, value.endParagraphIndex);
                statement.bindLong(20, value.endElementIndex);
                statement.bindLong(21, value.endCharIndex);
                statement.bindLong(22, value.alignChapterId);
                statement.bindLong(23, value.alignParagraphIndex);
                statement.bindLong(24, value.alignElementIndex);
                statement.bindLong(25, value.alignCharIndex);
            }

            // The returned text must keep its 25 placeholders in the same order as the bind calls
            // above; shifting either one stores values under the wrong columns.
            @Override
            public String createQuery() {
                // nullif(?, 0) yields NULL when the bound id is 0 and the id itself otherwise. For
                // an INTEGER PRIMARY KEY column, SQLite then picks a fresh row id, so a note with
                // id 0 gets a generated key while a note with id 42 writes row 42. OR REPLACE
                // first deletes any existing row that conflicts on a unique key, so inserting id
                // 42 again overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `book_note`(`_id`,`uid`,`bookId`,`bookPath`,`chapterName`,`progress`,`text`,`note`,`secret`,`delete`,`mark`,`createTime`,`modifyTime`,`startChapterId`,`startParagraphIndex`,`startElementIndex`,`startCharIndex`,`endChapterId`,`endParagraphIndex`,`endElementIndex`,`endCharIndex`,`alignChapterId`,`alignParagraphIndex`,`alignElementIndex`,`alignCharIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binder and SQL for delete() and deleteAll(); one placeholder, filled from the note's id.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, BookNoteModel value) {
                // The note's id is the only value used, so it alone selects the row. An id with no
                // matching row deletes nothing and raises no error.
                statement.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `book_note` WHERE `_id` = ?";
            }
        };
        // Binder and SQL for update() and updateAll(): 25 SET values followed by the key for
        // WHERE.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, BookNoteModel value) {
                // Positions 1 to 25 repeat the insertion binder exactly, but the SQL has no nullif
                // here, so the id is written back to `_id` as is.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.uid);
                statement.bindLong(3, value.bookId);
                if (value.bookPath == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.bookPath);
                }
                if (value.chapterName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.chapterName);
                }
                if (value.progress == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.progress);
                }
                if (value.text == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.text);
                }
                if (value.note == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.note);
                }
                statement.bindLong(9, value.secret ? 1L : 0L);
                statement.bindLong(10, value.delete ? 1L : 0L);
                statement.bindLong(11, value.mark ? 1L : 0L);
                statement.bindLong(12, value.createTime);
                statement.bindLong(13, value.modifyTime);
                statement.bindLong(14, value.startChapterId);
                statement.bindLong(15, value.startParagraphIndex);
                statement.bindLong(16, value.startElementIndex);
                statement.bindLong(17, value.startCharIndex);
                statement.bindLong(18, value.endChapterId);
                statement.bindLong(19, value.endParagraphIndex);
                statement.bindLong(20, value.endElementIndex);
                statement.bindLong(21, value.endCharIndex);
                statement.bindLong(22, value.alignChapterId);
                statement.bindLong(23, value.alignParagraphIndex);
                statement.bindLong(24, value.alignElementIndex);
                statement.bindLong(25, value.alignCharIndex);
                // Position 26 fills WHERE `_id` = ?. Position 1 sets `_id` to the same id, so the
                // row keeps its key. A note whose id matches no row updates zero rows without
                // error.
                statement.bindLong(26, value.id);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation caused by the new values abort this
                // statement and raise an error, rather than replacing or skipping the row.
                return "UPDATE OR ABORT `book_note` SET `_id` = ?,`uid` = ?,`bookId` = ?,`bookPath` = ?,`chapterName` = ?,`progress` = ?,`text` = ?,`note` = ?,`secret` = ?,`delete` = ?,`mark` = ?,`createTime` = ?,`modifyTime` = ?,`startChapterId` = ?,`startParagraphIndex` = ?,`startElementIndex` = ?,`startCharIndex` = ?,`endChapterId` = ?,`endParagraphIndex` = ?,`endElementIndex` = ?,`endCharIndex` = ?,`alignChapterId` = ?,`alignParagraphIndex` = ?,`alignElementIndex` = ?,`alignCharIndex` = ? WHERE `_id` = ?";
            }
        };
    }

    /**
     * Returns the row id that insertAndReturnId reports for the written row. The return inside try
     * runs only after the finally block has ended the transaction, so the id reaches the caller
     * after the commit.
     */
    @Override
    public long insert(BookNoteModel note) {
        this.database.beginTransaction();
        try {
            long rowId = this.insertionAdapter.insertAndReturnId(note);
            // Success is marked only after the insert returns. If the insert throws, this line is
            // skipped and endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            // Runs on both paths, so the transaction never stays open after an exception.
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the one row whose `_id` equals note.id, inside its own transaction.
     */
    @Override
    public void delete(BookNoteModel note) {
        this.database.beginTransaction();
        try {
            // handle binds the note into the shared DELETE statement and executes it.
            this.deletionAdapter.handle(note);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes many notes as a single unit of work.
     */
    @Override
    public void deleteAll(List<BookNoteModel> notes) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per note in the list within this one
            // transaction, so either every deletion commits or, on an exception, none do. An empty
            // list commits nothing.
            this.deletionAdapter.handleMultiple(notes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites one stored note with all of the passed note's fields, matched by id.
     */
    @Override
    public void update(BookNoteModel note) {
        this.database.beginTransaction();
        try {
            // Executes the UPDATE once for this note. A failing constraint throws before
            // setTransactionSuccessful, so nothing is kept.
            this.updateAdapter.handle(note);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates many notes as a single unit of work.
     */
    @Override
    public void updateAll(List<BookNoteModel> notes) {
        this.database.beginTransaction();
        try {
            // Runs the UPDATE once per list element inside this one transaction. An exception on
            // any element rolls back the updates already made by this call.
            this.updateAdapter.handleMultiple(notes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every note of one user across all books. The query has no ORDER BY, so rows come in
     * whatever order SQLite yields, and an unknown uid gives an empty list.
     */
    @Override
    public List<BookNoteModel> findByUid(long uid) {
        // acquire takes a statement from Room's shared pool sized for one argument. It must be
        // handed back with release, which the finally block does.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from book_note where uid = ?", 1);
        statement.bindLong(1, uid);
        // Reads run outside any explicit transaction; the cursor is opened here and owned by this
        // method until it is closed below.
        Cursor query = this.database.query(statement);
        try {
            // Column positions are looked up once by name before the loop, so the reads below do
            // not depend on the table's column order. getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is missing from the result.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("bookId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("bookPath");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("chapterName");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("progress");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("text");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("note");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("secret");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("delete");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("mark");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("createTime");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("modifyTime");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("startChapterId");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("startParagraphIndex");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("startElementIndex");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("startCharIndex");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("endChapterId");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("endParagraphIndex");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("endElementIndex");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("endCharIndex");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("alignChapterId");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("alignParagraphIndex");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("alignElementIndex");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("alignCharIndex");
            // Sizing the list to the cursor's row count avoids growing it while rows are added.
            List<BookNoteModel> arrayList = new ArrayList<>(query.getCount());
            // moveToNext starts before the first row and returns false past the last, so an empty
            // result skips the loop and returns an empty list.
            while (query.moveToNext()) {
                BookNoteModel _item = new BookNoteModel();
                _item.id = query.getLong(columnIndexOrThrow);
                _item.uid = query.getLong(columnIndexOrThrow2);
                _item.bookId = query.getLong(columnIndexOrThrow3);
                // getString returns null for SQL NULL, so string fields stored as NULL by the
                // binders come back as null.
                _item.bookPath = query.getString(columnIndexOrThrow4);
                _item.chapterName = query.getString(columnIndexOrThrow5);
                _item.progress = query.getString(columnIndexOrThrow6);
                _item.text = query.getString(columnIndexOrThrow7);
                _item.note = query.getString(columnIndexOrThrow8);
                // Turns the stored 1/0 back into booleans; any nonzero stored value reads as true.
                _item.secret = query.getInt(columnIndexOrThrow9) != 0;
                _item.delete = query.getInt(columnIndexOrThrow10) != 0;
                _item.mark = query.getInt(columnIndexOrThrow11) != 0;
                _item.createTime = query.getLong(columnIndexOrThrow12);
                _item.modifyTime = query.getLong(columnIndexOrThrow13);
                _item.startChapterId = query.getLong(columnIndexOrThrow14);
                // Index columns are read with getInt, matching the int fields they were written
                // from with bindLong.
                _item.startParagraphIndex = query.getInt(columnIndexOrThrow15);
                _item.startElementIndex = query.getInt(columnIndexOrThrow16);
                _item.startCharIndex = query.getInt(columnIndexOrThrow17);
                _item.endChapterId = query.getLong(columnIndexOrThrow18);
                _item.endParagraphIndex = query.getInt(columnIndexOrThrow19);
                _item.endElementIndex = query.getInt(columnIndexOrThrow20);
                _item.endCharIndex = query.getInt(columnIndexOrThrow21);
                _item.alignChapterId = query.getLong(columnIndexOrThrow22);
                _item.alignParagraphIndex = query.getInt(columnIndexOrThrow23);
                _item.alignElementIndex = query.getInt(columnIndexOrThrow24);
                _item.alignCharIndex = query.getInt(columnIndexOrThrow25);
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            // Closing the cursor and releasing the pooled statement run even when a column lookup
            // throws, so neither is left open.
            query.close();
            statement.release();
        }
    }

    /**
     * Returns one user's notes for one book, identified by both bookId and bookPath, with the most
     * recently modified first: a row with modifyTime 200 comes before one with 100.
     */
    @Override
    public List<BookNoteModel> findByBook(long uid, long bookId, String bookPath) {
        // The pooled statement is sized for exactly three arguments, matching the three
        // placeholders.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from book_note where uid = ? and bookId = ? and bookPath = ? order by modifyTime desc", 3);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        // A null bookPath binds NULL. Because `bookPath = NULL` is never true in SQL, such a call
        // returns an empty list rather than notes whose path is null.
        if (bookPath == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, bookPath);
        }
        // The cursor yields rows already sorted by the ORDER BY clause, and the loop keeps that
        // order in the list.
        Cursor query = this.database.query(statement);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("bookId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("bookPath");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("chapterName");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("progress");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("text");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("note");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("secret");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("delete");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("mark");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("createTime");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("modifyTime");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("startChapterId");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("startParagraphIndex");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("startElementIndex");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("startCharIndex");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("endChapterId");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("endParagraphIndex");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("endElementIndex");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("endCharIndex");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("alignChapterId");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("alignParagraphIndex");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("alignElementIndex");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("alignCharIndex");
            // Each row becomes a new BookNoteModel with the same column-to-field mapping as
            // findByUid.
            List<BookNoteModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                BookNoteModel _item = new BookNoteModel();
                _item.id = query.getLong(columnIndexOrThrow);
                _item.uid = query.getLong(columnIndexOrThrow2);
                _item.bookId = query.getLong(columnIndexOrThrow3);
                _item.bookPath = query.getString(columnIndexOrThrow4);
                _item.chapterName = query.getString(columnIndexOrThrow5);
                _item.progress = query.getString(columnIndexOrThrow6);
                _item.text = query.getString(columnIndexOrThrow7);
                _item.note = query.getString(columnIndexOrThrow8);
                _item.secret = query.getInt(columnIndexOrThrow9) != 0;
                _item.delete = query.getInt(columnIndexOrThrow10) != 0;
                _item.mark = query.getInt(columnIndexOrThrow11) != 0;
                _item.createTime = query.getLong(columnIndexOrThrow12);
                _item.modifyTime = query.getLong(columnIndexOrThrow13);
                _item.startChapterId = query.getLong(columnIndexOrThrow14);
                _item.startParagraphIndex = query.getInt(columnIndexOrThrow15);
                _item.startElementIndex = query.getInt(columnIndexOrThrow16);
                _item.startCharIndex = query.getInt(columnIndexOrThrow17);
                _item.endChapterId = query.getLong(columnIndexOrThrow18);
                _item.endParagraphIndex = query.getInt(columnIndexOrThrow19);
                _item.endElementIndex = query.getInt(columnIndexOrThrow20);
                _item.endCharIndex = query.getInt(columnIndexOrThrow21);
                _item.alignChapterId = query.getLong(columnIndexOrThrow22);
                _item.alignParagraphIndex = query.getInt(columnIndexOrThrow23);
                _item.alignElementIndex = query.getInt(columnIndexOrThrow24);
                _item.alignCharIndex = query.getInt(columnIndexOrThrow25);
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            // The finally block guarantees both cleanups even if mapping a row throws.
            query.close();
            statement.release();
        }
    }

    /**
     * Uses the same book filter as findByBook but keeps only rows whose mark column is true.
     * SQLite treats a bare column in WHERE as true when it is nonzero and not NULL, so rows
     * written with mark = 1 match and rows with mark = 0 do not. There is no ORDER BY, so row
     * order is unspecified.
     */
    @Override
    public List<BookNoteModel> findSignRecords(long uid, long bookId, String bookPath) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from book_note where uid = ? and bookId = ? and bookPath = ? and mark", 3);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        // As in findByBook, a null bookPath binds NULL and matches no row.
        if (bookPath == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, bookPath);
        }
        Cursor query = this.database.query(statement);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("bookId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("bookPath");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("chapterName");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("progress");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("text");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("note");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("secret");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("delete");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("mark");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("createTime");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("modifyTime");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("startChapterId");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("startParagraphIndex");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("startElementIndex");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("startCharIndex");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("endChapterId");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("endParagraphIndex");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("endElementIndex");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("endCharIndex");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("alignChapterId");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("alignParagraphIndex");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("alignElementIndex");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("alignCharIndex");
            // The mapping is the same as in the other queries, so returned notes always have mark
            // set to true.
            List<BookNoteModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                BookNoteModel _item = new BookNoteModel();
                _item.id = query.getLong(columnIndexOrThrow);
                _item.uid = query.getLong(columnIndexOrThrow2);
                _item.bookId = query.getLong(columnIndexOrThrow3);
                _item.bookPath = query.getString(columnIndexOrThrow4);
                _item.chapterName = query.getString(columnIndexOrThrow5);
                _item.progress = query.getString(columnIndexOrThrow6);
                _item.text = query.getString(columnIndexOrThrow7);
                _item.note = query.getString(columnIndexOrThrow8);
                _item.secret = query.getInt(columnIndexOrThrow9) != 0;
                _item.delete = query.getInt(columnIndexOrThrow10) != 0;
                _item.mark = query.getInt(columnIndexOrThrow11) != 0;
                _item.createTime = query.getLong(columnIndexOrThrow12);
                _item.modifyTime = query.getLong(columnIndexOrThrow13);
                _item.startChapterId = query.getLong(columnIndexOrThrow14);
                _item.startParagraphIndex = query.getInt(columnIndexOrThrow15);
                _item.startElementIndex = query.getInt(columnIndexOrThrow16);
                _item.startCharIndex = query.getInt(columnIndexOrThrow17);
                _item.endChapterId = query.getLong(columnIndexOrThrow18);
                _item.endParagraphIndex = query.getInt(columnIndexOrThrow19);
                _item.endElementIndex = query.getInt(columnIndexOrThrow20);
                _item.endCharIndex = query.getInt(columnIndexOrThrow21);
                _item.alignChapterId = query.getLong(columnIndexOrThrow22);
                _item.alignParagraphIndex = query.getInt(columnIndexOrThrow23);
                _item.alignElementIndex = query.getInt(columnIndexOrThrow24);
                _item.alignCharIndex = query.getInt(columnIndexOrThrow25);
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            // Releases the cursor and the pooled statement on every exit path.
            query.close();
            statement.release();
        }
    }

    /**
     * Returns notes of one book whose end anchor lies in the given chapter, comparing chapterId
     * with endChapterId only. A note that starts in chapter 3 and ends in chapter 4 is returned
     * for 4 but not for 3.
     */
    @Override
    public List<BookNoteModel> findByBookAndChapter(long uid, long bookId, String bookPath, long chapterId) {
        // Four placeholders, in order: uid, bookId, bookPath, endChapterId.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from book_note where uid = ? and bookId = ? and bookPath = ? and endChapterId = ?", 4);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        if (bookPath == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, bookPath);
        }
        // The fourth placeholder is compared with endChapterId.
        statement.bindLong(4, chapterId);
        Cursor query = this.database.query(statement);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("bookId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("bookPath");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("chapterName");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("progress");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("text");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("note");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("secret");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("delete");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("mark");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("createTime");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("modifyTime");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("startChapterId");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("startParagraphIndex");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("startElementIndex");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("startCharIndex");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("endChapterId");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("endParagraphIndex");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("endElementIndex");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("endCharIndex");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("alignChapterId");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("alignParagraphIndex");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("alignElementIndex");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("alignCharIndex");
            List<BookNoteModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                BookNoteModel _item = new BookNoteModel();
                _item.id = query.getLong(columnIndexOrThrow);
                _item.uid = query.getLong(columnIndexOrThrow2);
                _item.bookId = query.getLong(columnIndexOrThrow3);
                _item.bookPath = query.getString(columnIndexOrThrow4);
                _item.chapterName = query.getString(columnIndexOrThrow5);
                _item.progress = query.getString(columnIndexOrThrow6);
                _item.text = query.getString(columnIndexOrThrow7);
                _item.note = query.getString(columnIndexOrThrow8);
                _item.secret = query.getInt(columnIndexOrThrow9) != 0;
                _item.delete = query.getInt(columnIndexOrThrow10) != 0;
                _item.mark = query.getInt(columnIndexOrThrow11) != 0;
                _item.createTime = query.getLong(columnIndexOrThrow12);
                _item.modifyTime = query.getLong(columnIndexOrThrow13);
                _item.startChapterId = query.getLong(columnIndexOrThrow14);
                _item.startParagraphIndex = query.getInt(columnIndexOrThrow15);
                _item.startElementIndex = query.getInt(columnIndexOrThrow16);
                _item.startCharIndex = query.getInt(columnIndexOrThrow17);
                _item.endChapterId = query.getLong(columnIndexOrThrow18);
                _item.endParagraphIndex = query.getInt(columnIndexOrThrow19);
                _item.endElementIndex = query.getInt(columnIndexOrThrow20);
                _item.endCharIndex = query.getInt(columnIndexOrThrow21);
                _item.alignChapterId = query.getLong(columnIndexOrThrow22);
                _item.alignParagraphIndex = query.getInt(columnIndexOrThrow23);
                _item.alignElementIndex = query.getInt(columnIndexOrThrow24);
                _item.alignCharIndex = query.getInt(columnIndexOrThrow25);
                arrayList.add(_item);
            }
            // There is no ORDER BY in this query, so the list order is whatever order SQLite
            // returned the rows in.
            return arrayList;
        } finally {
            query.close();
            statement.release();
        }
    }

    /**
     * Returns notes anchored at one exact align position that also carry note text, with the most
     * recently modified first. All four values must be equal: arguments 3, 12, 0, 5 match only
     * rows whose align chapter, paragraph, element and char columns are 3, 12, 0 and 5. Rows whose
     * note is NULL are left out, but an empty note string still matches.
     */
    @Override
    public List<BookNoteModel> findByBookAndPosition(long uid, long bookId, String bookPath, long chapterId, int paragraphId, int elementId, int charIndex) {
        // `note not null` is SQLite's postfix NOT NULL test, applied after the seven equality
        // filters.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select * from book_note where uid = ? and bookId = ? and bookPath = ? and alignChapterId = ? and alignParagraphIndex = ? and alignElementIndex = ? and alignCharIndex = ? and note not null order by modifyTime desc", 7);
        statement.bindLong(1, uid);
        statement.bindLong(2, bookId);
        if (bookPath == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, bookPath);
        }
        statement.bindLong(4, chapterId);
        // The int arguments widen to long for bindLong. Positions 5 to 7 are compared with
        // alignParagraphIndex, alignElementIndex and alignCharIndex, not with the start or end
        // columns.
        statement.bindLong(5, paragraphId);
        statement.bindLong(6, elementId);
        statement.bindLong(7, charIndex);
        Cursor query = this.database.query(statement);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("uid");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("bookId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("bookPath");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("chapterName");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("progress");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("text");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("note");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("secret");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("delete");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("mark");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("createTime");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("modifyTime");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("startChapterId");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("startParagraphIndex");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("startElementIndex");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("startCharIndex");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("endChapterId");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("endParagraphIndex");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("endElementIndex");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("endCharIndex");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("alignChapterId");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("alignParagraphIndex");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("alignElementIndex");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("alignCharIndex");
            // The list keeps the newest-first order produced by the query.
            List<BookNoteModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                BookNoteModel _item = new BookNoteModel();
                _item.id = query.getLong(columnIndexOrThrow);
                _item.uid = query.getLong(columnIndexOrThrow2);
                _item.bookId = query.getLong(columnIndexOrThrow3);
                _item.bookPath = query.getString(columnIndexOrThrow4);
                _item.chapterName = query.getString(columnIndexOrThrow5);
                _item.progress = query.getString(columnIndexOrThrow6);
                _item.text = query.getString(columnIndexOrThrow7);
                _item.note = query.getString(columnIndexOrThrow8);
                _item.secret = query.getInt(columnIndexOrThrow9) != 0;
                _item.delete = query.getInt(columnIndexOrThrow10) != 0;
                _item.mark = query.getInt(columnIndexOrThrow11) != 0;
                _item.createTime = query.getLong(columnIndexOrThrow12);
                _item.modifyTime = query.getLong(columnIndexOrThrow13);
                _item.startChapterId = query.getLong(columnIndexOrThrow14);
                _item.startParagraphIndex = query.getInt(columnIndexOrThrow15);
                _item.startElementIndex = query.getInt(columnIndexOrThrow16);
                _item.startCharIndex = query.getInt(columnIndexOrThrow17);
                _item.endChapterId = query.getLong(columnIndexOrThrow18);
                _item.endParagraphIndex = query.getInt(columnIndexOrThrow19);
                _item.endElementIndex = query.getInt(columnIndexOrThrow20);
                _item.endCharIndex = query.getInt(columnIndexOrThrow21);
                _item.alignChapterId = query.getLong(columnIndexOrThrow22);
                _item.alignParagraphIndex = query.getInt(columnIndexOrThrow23);
                _item.alignElementIndex = query.getInt(columnIndexOrThrow24);
                _item.alignCharIndex = query.getInt(columnIndexOrThrow25);
                arrayList.add(_item);
            }
            return arrayList;
        } finally {
            // Closes the cursor before handing the pooled statement back, on both normal and
            // exceptional exits.
            query.close();
            statement.release();
        }
    }
}
