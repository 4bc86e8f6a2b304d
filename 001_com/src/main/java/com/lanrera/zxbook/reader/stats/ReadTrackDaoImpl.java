/*
 * Implements ReadTrackDao over open_history with Room's low-level API. The constructor builds
 * three statement adapters once, for insert, delete and update, and each write method runs its
 * adapter inside its own transaction. Each query acquires a RoomSQLiteQuery, maps every column by
 * name into new ReadTrack objects, and closes the cursor and releases the statement in finally.
 * Delete and update match rows by _id, while lookups and the bulk delete match by book_id. The
 * RoomDatabase is passed in, so the caller owns it and its lifetime.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReadTrackDaoImpl implements ReadTrackDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReadTrack;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadTrack;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadTrack;

  /**
   * Each adapter pairs a SQL string with a bind method that fills its numbered parameters from a
   * ReadTrack; the three are created here and reused for every call.
   */
  public ReadTrackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadTrack = new EntityInsertionAdapter<ReadTrack>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a unique key instead of failing. nullif maps
        // an _id of 0 to NULL so the database picks the key: a track from createByBook (_id 0)
        // becomes a new row, while a track read back with _id 42 replaces row 42.
        return "INSERT OR REPLACE INTO `open_history`(`_id`,`book_id`,`lastReadTime`,`author`,`desc`,`img`,`bookName`,`wordCount`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
        // Positions 1 to 9 must follow the column order in the INSERT text. bindString does not
        // take null, so each nullable string branches to bindNull.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.lastReadTime);
        if (value.author == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.desc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.desc);
        }
        if (value.img == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.img);
        }
        if (value.bookName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.bookName);
        }
        // wordCount is an int and is widened to a long for binding; it is read back with getInt.
        stmt.bindLong(8, value.wordCount);
        if (value.category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.category);
        }
      }
    };
    this.__deletionAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
      @Override
      public String createQuery() {
        // Only the _id of the passed object is bound, so its other fields play no part in which
        // row is deleted.
        return "DELETE FROM `open_history` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
      @Override
      public String createQuery() {
        // Every column, including _id, is rewritten from the object, and the tenth parameter
        // selects the row. OR ABORT stops this statement and undoes its changes if a constraint is
        // broken.
        return "UPDATE OR ABORT `open_history` SET `_id` = ?,`book_id` = ?,`lastReadTime` = ?,`author` = ?,`desc` = ?,`img` = ?,`bookName` = ?,`wordCount` = ?,`category` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.lastReadTime);
        if (value.author == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.desc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.desc);
        }
        if (value.img == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.img);
        }
        if (value.bookName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.bookName);
        }
        stmt.bindLong(8, value.wordCount);
        if (value.category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.category);
        }
        // The WHERE key gets the same _id as position 1, so the row keeps its key. An object whose
        // _id matches no row updates nothing and raises no error.
        stmt.bindLong(10, value._id);
      }
    };
  }

  @Override
  public void insertTrack(ReadTrack readTrack) {
    // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
    // finally then commits, or rolls back when an exception skipped that call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadTrack.insert(readTrack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTracks(List<ReadTrack> tracks) {
    __db.beginTransaction();
    try {
      // All elements are deleted inside this one transaction, so a failure partway rolls back the
      // earlier deletes too. An empty list deletes nothing.
      __deletionAdapterOfReadTrack.handleMultiple(tracks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrack(ReadTrack readTrack) {
    __db.beginTransaction();
    try {
      __updateAdapterOfReadTrack.handle(readTrack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReadTrack> getTracksByBookId(long bookId) {
    // Returns every row with this book_id, in no fixed order, because nothing here limits it to
    // one row.
    final String _sql = "select * from open_history where book_id = ?";
    // The second argument is the number of bind arguments. The acquired query must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a named column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
      final int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
      final int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      // The list is sized from the row count so it does not grow while rows are added.
      final List<ReadTrack> _result = new ArrayList<ReadTrack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadTrack _item;
        _item = new ReadTrack();
        _item._id = _cursor.getLong(_cursorIndexOfId);
        _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.img = _cursor.getString(_cursorIndexOfImg);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        // A NULL column comes back as null from getString; getLong and getInt are used for the
        // numeric columns.
        _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing sit in finally, so a failure while mapping rows still frees the
      // cursor and the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReadTrack> getAllTracks() {
    // Every row, newest lastReadTime first; ReadTrackManager relies on this order when it trims
    // the oldest tracks.
    final String _sql = "select * from open_history order by lastReadTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
      final int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
      final int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final List<ReadTrack> _result = new ArrayList<ReadTrack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadTrack _item;
        _item = new ReadTrack();
        _item._id = _cursor.getLong(_cursorIndexOfId);
        _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.img = _cursor.getString(_cursorIndexOfImg);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReadTrack> getRecentTracks() {
    // Same newest-first order as getAllTracks, cut to at most 100 rows.
    final String _sql = "select * from open_history order by lastReadTime desc limit 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
      final int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
      final int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final List<ReadTrack> _result = new ArrayList<ReadTrack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadTrack _item;
        _item = new ReadTrack();
        _item._id = _cursor.getLong(_cursorIndexOfId);
        _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.img = _cursor.getString(_cursorIndexOfImg);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTracksByBookIds(List<Long> ids) {
    // Builds an IN list with one placeholder per id and binds them in order. For ids [5, 9] the
    // SQL ends in "book_id in (?,?) " and 5 and 9 go to positions 1 and 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from open_history where  book_id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as SQL NULL, which compares equal to no book_id in the IN list, so
      // that slot deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound outside the transaction; only its execution is wrapped,
    // so the delete commits or rolls back as a whole.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
