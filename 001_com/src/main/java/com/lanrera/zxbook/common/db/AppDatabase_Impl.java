/*
 * Builds and opens the app's SQLite database through Room. createOpenHelper gives Room a delegate
 * that creates, drops and checks fourteen tables, and hands that delegate to the configured helper
 * factory. When the database opens, the delegate stores the handle in mDatabase, starts the
 * invalidation tracker, and runs the registered callbacks in list order. The tracker is built over
 * the same fourteen table names. Each DAO getter builds one implementation bound to this database
 * on first use; a volatile field and a lock on this instance make concurrent callers share that
 * object. clearAllTables empties every table in one transaction, then checkpoints and compacts the
 * file.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDaoImpl;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDaoImpl;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.note.BookNoteDaoImpl;
import com.lanrera.zxbook.reader.stats.ReadStatsDaoImpl;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDaoImpl;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDaoImpl;
import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.book.PermissionRecordDaoImpl;
import com.lanrera.zxbook.user.account.UserDaoImpl;
import com.lanrera.zxbook.user.account.UserStore;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDaoImpl;
import com.lanrera.zxbook.user.feedback.FeedbackMessageStore;
import com.lanrera.zxbook.user.setting.record.AutoBuyDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyDaoImpl;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationDao;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationDaoImpl;
import com.lanrera.zxbook.user.shelf.BookShelfDao;
import com.lanrera.zxbook.user.shelf.BookShelfDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase that supplies the open helper, the invalidation tracker, the table wipe and
 * one getter per DAO field below.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its getter first runs, and from then on holds the single
   * shared instance. The fields are volatile so the unlocked read in a getter's fast path sees
   * either null or a fully built object, never a partly built one.
   */
  private volatile BookShelfDao _bookShelfDao;

  /**
   * Declared as UserStore and filled with a UserDaoImpl by getAccountDao; the field name does not
   * match either type.
   */
  private volatile UserStore _userDao;

  private volatile ReadingRecordDao _readingRecordDao;

  /**
   * Declared as ReadTimeDao but filled with a ReadStatsDaoImpl by getReadTimeDao.
   */
  private volatile ReadTimeDao _readTimeDao;

  private volatile AutoBuyDao _autoBuyRecordDao;

  private volatile UpdateNotificationDao _updateNotificationDao;

  /**
   * Holds the ReadTrackDao returned by getReadTrackDao; the field name differs from the type it
   * stores.
   */
  private volatile ReadTrackDao _readHistoryDao;

  private volatile PermissionRecordDao _permissionRecordDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile BookNoteDao _bookNoteDao;

  /**
   * Declared as FeedbackMessageStore and filled with a FeedbackMessageDaoImpl.
   */
  private volatile FeedbackMessageStore _feedbackDao;

  private volatile LocalTextChapterDao _localTextChapterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 19 passed to the delegate is the schema version Room compares with the version stored in
    // the file to decide whether migrations must run. The two strings after the delegate are the
    // identity values RoomOpenHelper checks against room_master_table. The first matches the one
    // inserted by createAllTables.
    RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running createAllTables on a file that already
        // holds a table leaves that table and its rows alone. Names are backquoted because some
        // columns, such as `delete` here, are SQL keywords. Each of the start, end and align
        // groups holds four positional integers: chapter, paragraph, element and char.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_note` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookPath` TEXT, `chapterName` TEXT, `progress` TEXT, `text` TEXT, `note` TEXT, `secret` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `startChapterId` INTEGER NOT NULL, `startParagraphIndex` INTEGER NOT NULL, `startElementIndex` INTEGER NOT NULL, `startCharIndex` INTEGER NOT NULL, `endChapterId` INTEGER NOT NULL, `endParagraphIndex` INTEGER NOT NULL, `endElementIndex` INTEGER NOT NULL, `endCharIndex` INTEGER NOT NULL, `alignChapterId` INTEGER NOT NULL, `alignParagraphIndex` INTEGER NOT NULL, `alignElementIndex` INTEGER NOT NULL, `alignCharIndex` INTEGER NOT NULL)");
        // Among the text columns only `path` is NOT NULL, so an insert must supply a path while
        // name, folder, author, image and mark may be null. validateMigration checks the same
        // nullability.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_shelf_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `bookName` TEXT, `lastUpdateChapter` INTEGER NOT NULL, `folderName` TEXT, `auth` TEXT, `path` TEXT NOT NULL, `image` TEXT, `bookType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, `isUpdate` INTEGER NOT NULL, `updateChapters` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `wordIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `bookMark` TEXT)");
        // `_id` is a primary key without AUTOINCREMENT, unlike most tables here, so the caller's
        // id is stored as given. A second insert with an existing id conflicts instead of getting
        // a new one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`_id` INTEGER NOT NULL, `thirdPartyId` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `phoneRegion` TEXT, `nickname` TEXT, `icon` TEXT, `safePassword` TEXT, `createFrom` TEXT, `createIp` TEXT, `lmodifyIp` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lmodify` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `grantTypesStr` TEXT, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reading_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `chapterName` TEXT, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `latestChapterIdx` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `bookId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_buy_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `update_notification_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `accepted` INTEGER NOT NULL)");
        // This table uses the snake-case column `book_id` where the other tables use `bookId`.
        // `desc` needs backquotes because it is a keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `open_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `author` TEXT, `desc` TEXT, `img` TEXT, `bookName` TEXT, `wordCount` INTEGER NOT NULL, `category` TEXT)");
        // There is no `_id`; the composite key allows at most one row per (uid, bookId, chapterId)
        // triple. Inserting the same triple twice is a key conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))");
        // All four text columns (path, chapterName, markText, progress) are NOT NULL, so a
        // bookmark row cannot be stored with any of them missing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, `chapterName` TEXT NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL)");
        // The key is a TEXT `_id` supplied by the caller rather than an auto-assigned integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feedback_message` (`_id` TEXT NOT NULL, `feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, `time` INTEGER NOT NULL, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `total_read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `totalTime` INTEGER NOT NULL, `freeTotalTime` INTEGER NOT NULL)");
        // `start`, `end`, `length` and `paragraph` are required integers, while the name, both
        // paths and charset may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_text_chapter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapterId` INTEGER NOT NULL, `name` TEXT, `path` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `length` INTEGER NOT NULL, `ori_file_path` TEXT, `charset` TEXT, `paragraph` INTEGER NOT NULL)");
        // room_master_table is Room's bookkeeping table and is not one of the entity tables listed
        // in dropAllTables, clearAllTables or the invalidation tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row id is fixed, so INSERT OR REPLACE overwrites the single bookkeeping row instead
        // of adding more rows each time tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1b1b0c37fda9d2abe578ff7cba17e847\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same fourteen tables created above but leaves room_master_table. No table
        // declares a foreign key, so the drop order does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `book_note`");
        _db.execSQL("DROP TABLE IF EXISTS `book_shelf_record`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `reading_record`");
        _db.execSQL("DROP TABLE IF EXISTS `read_time`");
        _db.execSQL("DROP TABLE IF EXISTS `read_history`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_buy_record`");
        _db.execSQL("DROP TABLE IF EXISTS `update_notification_record`");
        _db.execSQL("DROP TABLE IF EXISTS `open_history`");
        _db.execSQL("DROP TABLE IF EXISTS `permission_record`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark_record`");
        _db.execSQL("DROP TABLE IF EXISTS `feedback_message`");
        _db.execSQL("DROP TABLE IF EXISTS `total_read_time`");
        _db.execSQL("DROP TABLE IF EXISTS `local_text_chapter`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so the loop is guarded.
        // onCreate runs the callbacks only; the tables were already made by createAllTables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          // The size is read once and the list walked by index, so callbacks run in registration
          // order.
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the invalidation tracker is set up and before callbacks run.
        // A callback that queries through this database then finds mDatabase set and change
        // tracking active.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // validateMigration rebuilds, table by table, the structure this class expects and
        // compares it with what TableInfo.read finds in the file. The first table that differs
        // aborts the open with an IllegalStateException listing both. Each map's initial capacity
        // equals the table's column count, for example 25 here.
        final HashMap<String, TableInfo.Column> _columnsBookNote = new HashMap<String, TableInfo.Column>(25);
        // The Column arguments are name, type, whether the column is NOT NULL, and position in the
        // primary key, with 0 meaning not part of it. `_id` is therefore NOT NULL and the first
        // key column.
        _columnsBookNote.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookNote.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookNote.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookNote.put("bookPath", new TableInfo.Column("bookPath", "TEXT", false, 0));
        _columnsBookNote.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0));
        _columnsBookNote.put("progress", new TableInfo.Column("progress", "TEXT", false, 0));
        _columnsBookNote.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsBookNote.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsBookNote.put("secret", new TableInfo.Column("secret", "INTEGER", true, 0));
        _columnsBookNote.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0));
        _columnsBookNote.put("mark", new TableInfo.Column("mark", "INTEGER", true, 0));
        _columnsBookNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsBookNote.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsBookNote.put("startChapterId", new TableInfo.Column("startChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("startParagraphIndex", new TableInfo.Column("startParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("startElementIndex", new TableInfo.Column("startElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("startCharIndex", new TableInfo.Column("startCharIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endChapterId", new TableInfo.Column("endChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("endParagraphIndex", new TableInfo.Column("endParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endElementIndex", new TableInfo.Column("endElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endCharIndex", new TableInfo.Column("endCharIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignChapterId", new TableInfo.Column("alignChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("alignParagraphIndex", new TableInfo.Column("alignParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignElementIndex", new TableInfo.Column("alignElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignCharIndex", new TableInfo.Column("alignCharIndex", "INTEGER", true, 0));
        // Empty foreign-key and index sets declare that this table is expected to have neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookNote = new TableInfo("book_note", _columnsBookNote, _foreignKeysBookNote, _indicesBookNote);
        // Reads the table's actual columns and constraints from the open database, so a migration
        // that skipped or misspelled a column shows up here.
        final TableInfo _existingBookNote = TableInfo.read(_db, "book_note");
        // Any difference between expected and found, such as a column that became nullable, throws
        // before any DAO can touch the table, so the database is not opened with a mismatched
        // schema.
        if (! _infoBookNote.equals(_existingBookNote)) {
          throw new IllegalStateException("Migration didn't properly handle book_note(com.lanrera.zxbook.reader.note.BookNoteModel).\n"
                  + " Expected:\n" + _infoBookNote + "\n"
                  + " Found:\n" + _existingBookNote);
        }
        // Same check for the shelf table; the 19 entries must match the 19 columns created in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsBookShelfRecord = new HashMap<String, TableInfo.Column>(19);
        _columnsBookShelfRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookShelfRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        _columnsBookShelfRecord.put("lastUpdateChapter", new TableInfo.Column("lastUpdateChapter", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("folderName", new TableInfo.Column("folderName", "TEXT", false, 0));
        _columnsBookShelfRecord.put("auth", new TableInfo.Column("auth", "TEXT", false, 0));
        // `path` is the only text column here marked NOT NULL (true), matching the CREATE
        // statement. If a migration made it nullable, validation would fail.
        _columnsBookShelfRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBookShelfRecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsBookShelfRecord.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("isUpdate", new TableInfo.Column("isUpdate", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("updateChapters", new TableInfo.Column("updateChapters", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("wordIndex", new TableInfo.Column("wordIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("bookMark", new TableInfo.Column("bookMark", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookShelfRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookShelfRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookShelfRecord = new TableInfo("book_shelf_record", _columnsBookShelfRecord, _foreignKeysBookShelfRecord, _indicesBookShelfRecord);
        final TableInfo _existingBookShelfRecord = TableInfo.read(_db, "book_shelf_record");
        if (! _infoBookShelfRecord.equals(_existingBookShelfRecord)) {
          throw new IllegalStateException("Migration didn't properly handle book_shelf_record(com.lanrera.zxbook.user.shelf.BookShelfRecord).\n"
                  + " Expected:\n" + _infoBookShelfRecord + "\n"
                  + " Found:\n" + _existingBookShelfRecord);
        }
        // The user table's check only records `_id` as key position 1. Whether the key
        // auto-increments is not part of this description.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(17);
        _columnsUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUser.put("thirdPartyId", new TableInfo.Column("thirdPartyId", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUser.put("phoneRegion", new TableInfo.Column("phoneRegion", "TEXT", false, 0));
        _columnsUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsUser.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsUser.put("safePassword", new TableInfo.Column("safePassword", "TEXT", false, 0));
        _columnsUser.put("createFrom", new TableInfo.Column("createFrom", "TEXT", false, 0));
        _columnsUser.put("createIp", new TableInfo.Column("createIp", "TEXT", false, 0));
        _columnsUser.put("lmodifyIp", new TableInfo.Column("lmodifyIp", "TEXT", false, 0));
        _columnsUser.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsUser.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0));
        _columnsUser.put("lmodify", new TableInfo.Column("lmodify", "INTEGER", true, 0));
        _columnsUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsUser.put("grantTypesStr", new TableInfo.Column("grantTypesStr", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.lanrera.zxbook.user.account.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Reading-record check. `path` is NOT NULL and `chapterName` may be null, in line with the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsReadingRecord = new HashMap<String, TableInfo.Column>(10);
        _columnsReadingRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadingRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadingRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadingRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsReadingRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsReadingRecord.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0));
        _columnsReadingRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("elementIndex", new TableInfo.Column("elementIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("latestChapterIdx", new TableInfo.Column("latestChapterIdx", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingRecord = new TableInfo("reading_record", _columnsReadingRecord, _foreignKeysReadingRecord, _indicesReadingRecord);
        final TableInfo _existingReadingRecord = TableInfo.read(_db, "reading_record");
        if (! _infoReadingRecord.equals(_existingReadingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle reading_record(com.lanrera.zxbook.reader.record.ReadingRecord).\n"
                  + " Expected:\n" + _infoReadingRecord + "\n"
                  + " Found:\n" + _existingReadingRecord);
        }
        // `day` is the only nullable column of read_time; the time fields are required integers.
        final HashMap<String, TableInfo.Column> _columnsReadTime = new HashMap<String, TableInfo.Column>(6);
        _columnsReadTime.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadTime.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadTime.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsReadTime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadTime.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsReadTime.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadTime = new TableInfo("read_time", _columnsReadTime, _foreignKeysReadTime, _indicesReadTime);
        final TableInfo _existingReadTime = TableInfo.read(_db, "read_time");
        if (! _infoReadTime.equals(_existingReadTime)) {
          throw new IllegalStateException("Migration didn't properly handle read_time(com.lanrera.zxbook.reader.stats.ReadTime).\n"
                  + " Expected:\n" + _infoReadTime + "\n"
                  + " Found:\n" + _existingReadTime);
        }
        // read_history has the same shape as read_time except that `chapterId` replaces `day`.
        final HashMap<String, TableInfo.Column> _columnsReadHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsReadHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadHistory.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadHistory.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsReadHistory.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsReadHistory.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadHistory = new TableInfo("read_history", _columnsReadHistory, _foreignKeysReadHistory, _indicesReadHistory);
        final TableInfo _existingReadHistory = TableInfo.read(_db, "read_history");
        if (! _infoReadHistory.equals(_existingReadHistory)) {
          throw new IllegalStateException("Migration didn't properly handle read_history(com.lanrera.zxbook.reader.stats.ReadHistory).\n"
                  + " Expected:\n" + _infoReadHistory + "\n"
                  + " Found:\n" + _existingReadHistory);
        }
        // Smallest checks: auto_buy_record and update_notification_record each have four columns,
        // so the capacity is 4.
        final HashMap<String, TableInfo.Column> _columnsAutoBuyRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsAutoBuyRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsAutoBuyRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsAutoBuyRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsAutoBuyRecord.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoBuyRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoBuyRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoBuyRecord = new TableInfo("auto_buy_record", _columnsAutoBuyRecord, _foreignKeysAutoBuyRecord, _indicesAutoBuyRecord);
        final TableInfo _existingAutoBuyRecord = TableInfo.read(_db, "auto_buy_record");
        if (! _infoAutoBuyRecord.equals(_existingAutoBuyRecord)) {
          throw new IllegalStateException("Migration didn't properly handle auto_buy_record(com.lanrera.zxbook.user.setting.record.AutoBuyRecord).\n"
                  + " Expected:\n" + _infoAutoBuyRecord + "\n"
                  + " Found:\n" + _existingAutoBuyRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsUpdateNotificationRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsUpdateNotificationRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUpdateNotificationRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsUpdateNotificationRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsUpdateNotificationRecord.put("accepted", new TableInfo.Column("accepted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateNotificationRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdateNotificationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdateNotificationRecord = new TableInfo("update_notification_record", _columnsUpdateNotificationRecord, _foreignKeysUpdateNotificationRecord, _indicesUpdateNotificationRecord);
        final TableInfo _existingUpdateNotificationRecord = TableInfo.read(_db, "update_notification_record");
        if (! _infoUpdateNotificationRecord.equals(_existingUpdateNotificationRecord)) {
          throw new IllegalStateException("Migration didn't properly handle update_notification_record(com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord).\n"
                  + " Expected:\n" + _infoUpdateNotificationRecord + "\n"
                  + " Found:\n" + _existingUpdateNotificationRecord);
        }
        // The expected column is `book_id`, so renaming it to match the other tables would also
        // need this description and the CREATE statement changed together.
        final HashMap<String, TableInfo.Column> _columnsOpenHistory = new HashMap<String, TableInfo.Column>(9);
        _columnsOpenHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsOpenHistory.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0));
        _columnsOpenHistory.put("lastReadTime", new TableInfo.Column("lastReadTime", "INTEGER", true, 0));
        _columnsOpenHistory.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsOpenHistory.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsOpenHistory.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsOpenHistory.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        _columnsOpenHistory.put("wordCount", new TableInfo.Column("wordCount", "INTEGER", true, 0));
        _columnsOpenHistory.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpenHistory = new TableInfo("open_history", _columnsOpenHistory, _foreignKeysOpenHistory, _indicesOpenHistory);
        final TableInfo _existingOpenHistory = TableInfo.read(_db, "open_history");
        if (! _infoOpenHistory.equals(_existingOpenHistory)) {
          // The error text names ReadTrack for open_history, while the separate read_history check
          // above names ReadHistory.
          throw new IllegalStateException("Migration didn't properly handle open_history(com.lanrera.zxbook.reader.stats.ReadTrack).\n"
                  + " Expected:\n" + _infoOpenHistory + "\n"
                  + " Found:\n" + _existingOpenHistory);
        }
        // Three columns, all part of the key, so none has position 0.
        final HashMap<String, TableInfo.Column> _columnsPermissionRecord = new HashMap<String, TableInfo.Column>(3);
        // Positions 1, 2 and 3 give the composite key order uid, bookId, chapterId, matching
        // PRIMARY KEY(`uid`, `bookId`, `chapterId`). Swapping two positions would make validation
        // fail.
        _columnsPermissionRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsPermissionRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2));
        _columnsPermissionRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermissionRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermissionRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermissionRecord = new TableInfo("permission_record", _columnsPermissionRecord, _foreignKeysPermissionRecord, _indicesPermissionRecord);
        final TableInfo _existingPermissionRecord = TableInfo.read(_db, "permission_record");
        if (! _infoPermissionRecord.equals(_existingPermissionRecord)) {
          throw new IllegalStateException("Migration didn't properly handle permission_record(com.lanrera.zxbook.book.PermissionRecord).\n"
                  + " Expected:\n" + _infoPermissionRecord + "\n"
                  + " Found:\n" + _existingPermissionRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsBookmarkRecord = new HashMap<String, TableInfo.Column>(12);
        _columnsBookmarkRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookmarkRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBookmarkRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("elementIndex", new TableInfo.Column("elementIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0));
        // chapterName, markText and progress are expected NOT NULL here, as in the CREATE
        // statement.
        _columnsBookmarkRecord.put("chapterName", new TableInfo.Column("chapterName", "TEXT", true, 0));
        _columnsBookmarkRecord.put("markText", new TableInfo.Column("markText", "TEXT", true, 0));
        _columnsBookmarkRecord.put("progress", new TableInfo.Column("progress", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarkRecord = new TableInfo("bookmark_record", _columnsBookmarkRecord, _foreignKeysBookmarkRecord, _indicesBookmarkRecord);
        final TableInfo _existingBookmarkRecord = TableInfo.read(_db, "bookmark_record");
        if (! _infoBookmarkRecord.equals(_existingBookmarkRecord)) {
          throw new IllegalStateException("Migration didn't properly handle bookmark_record(com.lanrera.zxbook.reader.bookmark.BookmarkRecord).\n"
                  + " Expected:\n" + _infoBookmarkRecord + "\n"
                  + " Found:\n" + _existingBookmarkRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsFeedbackMessage = new HashMap<String, TableInfo.Column>(8);
        // The only text primary key among these tables: type TEXT, NOT NULL, key position 1.
        _columnsFeedbackMessage.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsFeedbackMessage.put("feedbackId", new TableInfo.Column("feedbackId", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFeedbackMessage.put("imageList", new TableInfo.Column("imageList", "TEXT", false, 0));
        _columnsFeedbackMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedbackMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedbackMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedbackMessage = new TableInfo("feedback_message", _columnsFeedbackMessage, _foreignKeysFeedbackMessage, _indicesFeedbackMessage);
        final TableInfo _existingFeedbackMessage = TableInfo.read(_db, "feedback_message");
        if (! _infoFeedbackMessage.equals(_existingFeedbackMessage)) {
          throw new IllegalStateException("Migration didn't properly handle feedback_message(com.lanrera.zxbook.user.feedback.FeedbackMessage).\n"
                  + " Expected:\n" + _infoFeedbackMessage + "\n"
                  + " Found:\n" + _existingFeedbackMessage);
        }
        // Daily totals table: `day` may be null, while totalTime and freeTotalTime are required.
        final HashMap<String, TableInfo.Column> _columnsTotalReadTime = new HashMap<String, TableInfo.Column>(5);
        _columnsTotalReadTime.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTotalReadTime.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsTotalReadTime.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsTotalReadTime.put("totalTime", new TableInfo.Column("totalTime", "INTEGER", true, 0));
        _columnsTotalReadTime.put("freeTotalTime", new TableInfo.Column("freeTotalTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTotalReadTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTotalReadTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTotalReadTime = new TableInfo("total_read_time", _columnsTotalReadTime, _foreignKeysTotalReadTime, _indicesTotalReadTime);
        final TableInfo _existingTotalReadTime = TableInfo.read(_db, "total_read_time");
        if (! _infoTotalReadTime.equals(_existingTotalReadTime)) {
          throw new IllegalStateException("Migration didn't properly handle total_read_time(com.lanrera.zxbook.reader.stats.TotalReadTime).\n"
                  + " Expected:\n" + _infoTotalReadTime + "\n"
                  + " Found:\n" + _existingTotalReadTime);
        }
        // Last table checked; if it matches, validateMigration returns normally and opening
        // continues.
        final HashMap<String, TableInfo.Column> _columnsLocalTextChapter = new HashMap<String, TableInfo.Column>(10);
        _columnsLocalTextChapter.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsLocalTextChapter.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLocalTextChapter.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsLocalTextChapter.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("ori_file_path", new TableInfo.Column("ori_file_path", "TEXT", false, 0));
        _columnsLocalTextChapter.put("charset", new TableInfo.Column("charset", "TEXT", false, 0));
        _columnsLocalTextChapter.put("paragraph", new TableInfo.Column("paragraph", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalTextChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalTextChapter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalTextChapter = new TableInfo("local_text_chapter", _columnsLocalTextChapter, _foreignKeysLocalTextChapter, _indicesLocalTextChapter);
        final TableInfo _existingLocalTextChapter = TableInfo.read(_db, "local_text_chapter");
        if (! _infoLocalTextChapter.equals(_existingLocalTextChapter)) {
          throw new IllegalStateException("Migration didn't properly handle local_text_chapter(com.lanrera.zxbook.reader.model.local.LocalTextChapter).\n"
                  + " Expected:\n" + _infoLocalTextChapter + "\n"
                  + " Found:\n" + _existingLocalTextChapter);
        }
      }
    }, "1b1b0c37fda9d2abe578ff7cba17e847", "66be20afd8e8cb93c0973dd32da37448");
    // The helper gets the database name from the Room configuration, with the RoomOpenHelper above
    // as its callback. Create, upgrade and open events therefore reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    // The factory supplied in the configuration builds the actual helper. Room then gets its
    // database handle through the returned helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Checked first, so a call on the main thread fails before the database is opened or any row
    // is deleted.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wraps all fourteen deletes in one transaction so the wipe is all or nothing. If any DELETE
      // throws, setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
      super.beginTransaction();
      // The tables have no foreign keys, so the delete order has no effect on the result. A table
      // added to createAllTables must also be listed here to be cleared.
      _db.execSQL("DELETE FROM `book_note`");
      _db.execSQL("DELETE FROM `book_shelf_record`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `reading_record`");
      _db.execSQL("DELETE FROM `read_time`");
      _db.execSQL("DELETE FROM `read_history`");
      _db.execSQL("DELETE FROM `auto_buy_record`");
      _db.execSQL("DELETE FROM `update_notification_record`");
      _db.execSQL("DELETE FROM `open_history`");
      _db.execSQL("DELETE FROM `permission_record`");
      _db.execSQL("DELETE FROM `bookmark_record`");
      _db.execSQL("DELETE FROM `feedback_message`");
      _db.execSQL("DELETE FROM `total_read_time`");
      _db.execSQL("DELETE FROM `local_text_chapter`");
      // Marks success only after the last DELETE, so a failure midway leaves every table as it
      // was.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is always closed, and the checkpoint and VACUUM below
      // also run after a failed wipe.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file, and the returned
      // cursor is closed right away. The VACUUM that follows then sees the file without the log's
      // pending changes.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the file is compacted only when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches these fourteen names. A table missing from this list would not notify
    // observers when its rows change.
    return new InvalidationTracker(this, "book_note","book_shelf_record","user","reading_record","read_time","read_history","auto_buy_record","update_notification_record","open_history","permission_record","bookmark_record","feedback_message","total_read_time","local_text_chapter");
  }

  @Override
  public BookShelfDao getShelfDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_bookShelfDao != null) {
      return _bookShelfDao;
    } else {
      // All twelve getters lock on this same instance, so building one DAO briefly blocks
      // first-time calls to the others.
      synchronized(this) {
        // Rechecked under the lock: two threads that both saw null in the fast path still create
        // only one BookShelfDaoImpl.
        if(_bookShelfDao == null) {
          // The instance is bound to this database, so it shares the database's connection and
          // invalidation tracker.
          _bookShelfDao = new BookShelfDaoImpl(this);
        }
        return _bookShelfDao;
      }
    }
  }

  @Override
  public UserStore getAccountDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          // Returns a UserDaoImpl typed as UserStore. Callers get the same object on every call
          // after the first.
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ReadingRecordDao getReadingRecordDao() {
    if (_readingRecordDao != null) {
      return _readingRecordDao;
    } else {
      synchronized(this) {
        if(_readingRecordDao == null) {
          // Built at most once; a later call returns this same ReadingRecordDaoImpl even from
          // another thread.
          _readingRecordDao = new ReadingRecordDaoImpl(this);
        }
        return _readingRecordDao;
      }
    }
  }

  @Override
  public ReadTimeDao getReadTimeDao() {
    if (_readTimeDao != null) {
      return _readTimeDao;
    } else {
      synchronized(this) {
        if(_readTimeDao == null) {
          // The ReadTimeDao handed out is a ReadStatsDaoImpl; its construction follows the same
          // once-only pattern.
          _readTimeDao = new ReadStatsDaoImpl(this);
        }
        return _readTimeDao;
      }
    }
  }

  @Override
  public AutoBuyDao getAutoBuyDao() {
    if (_autoBuyRecordDao != null) {
      return _autoBuyRecordDao;
    } else {
      synchronized(this) {
        if(_autoBuyRecordDao == null) {
          // Lock-protected creation, so racing first callers receive one AutoBuyDaoImpl.
          _autoBuyRecordDao = new AutoBuyDaoImpl(this);
        }
        return _autoBuyRecordDao;
      }
    }
  }

  @Override
  public UpdateNotificationDao getUpdateNotificationDao() {
    if (_updateNotificationDao != null) {
      return _updateNotificationDao;
    } else {
      synchronized(this) {
        if(_updateNotificationDao == null) {
          // Rechecked inside the lock before constructing, so concurrent first calls return one
          // UpdateNotificationDaoImpl.
          _updateNotificationDao = new UpdateNotificationDaoImpl(this);
        }
        return _updateNotificationDao;
      }
    }
  }

  /**
   * Returns the ReadTrackDao held in _readHistoryDao; created once under the shared lock.
   */
  @Override
  public ReadTrackDao getReadTrackDao() {
    // The unlocked read covers every call after the first. Only a null field leads into the locked
    // path that builds a ReadTrackDaoImpl.
    if (_readHistoryDao != null) {
      return _readHistoryDao;
    } else {
      synchronized(this) {
        if(_readHistoryDao == null) {
          _readHistoryDao = new ReadTrackDaoImpl(this);
        }
        return _readHistoryDao;
      }
    }
  }

  @Override
  public PermissionRecordDao getPermissionRecordDao() {
    if (_permissionRecordDao != null) {
      return _permissionRecordDao;
    } else {
      synchronized(this) {
        if(_permissionRecordDao == null) {
          // Created on first demand and then shared.
          _permissionRecordDao = new PermissionRecordDaoImpl(this);
        }
        return _permissionRecordDao;
      }
    }
  }

  @Override
  public BookmarkDao getBookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          // Second null check inside the lock keeps a single BookmarkDaoImpl even when two threads
          // arrive together.
          _bookmarkDao = new BookmarkDaoImpl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public BookNoteDao getNoteDao() {
    if (_bookNoteDao != null) {
      return _bookNoteDao;
    } else {
      synchronized(this) {
        if(_bookNoteDao == null) {
          // getNoteDao serves the book_note table's DAO. It is built lazily and kept for the life
          // of this database object.
          _bookNoteDao = new BookNoteDaoImpl(this);
        }
        return _bookNoteDao;
      }
    }
  }

  @Override
  public FeedbackMessageStore getFeedbackDao() {
    if (_feedbackDao != null) {
      return _feedbackDao;
    } else {
      synchronized(this) {
        if(_feedbackDao == null) {
          // Returns a FeedbackMessageDaoImpl typed as FeedbackMessageStore, created once under the
          // lock.
          _feedbackDao = new FeedbackMessageDaoImpl(this);
        }
        return _feedbackDao;
      }
    }
  }

  @Override
  public LocalTextChapterDao getLocalChapterDao() {
    if (_localTextChapterDao != null) {
      return _localTextChapterDao;
    } else {
      synchronized(this) {
        if(_localTextChapterDao == null) {
          // Last getter: it follows the same check, lock, recheck and create order as the others.
          // Leaving out the recheck could let two threads each create a LocalTextChapterDaoImpl.
          _localTextChapterDao = new LocalTextChapterDaoImpl(this);
        }
        return _localTextChapterDao;
      }
    }
  }
}
