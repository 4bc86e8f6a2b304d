/*
 * Holds the app's single Room database, built lazily from the application context into the file
 * zxbook.db. When the stored schema version is older than the one Room expects, Room chains the
 * registered one-step migrations in order to bridge the gap, so an install at version 5 runs each
 * step from 5 upward. Room's generated subclass implements each abstract getter, and each getter
 * hands out the access object for one group of tables. Callers first obtain the database through
 * getInstance and then call a getter.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.WorkerThread;

import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.user.account.UserStore;
import com.lanrera.zxbook.user.feedback.FeedbackMessageStore;
import com.lanrera.zxbook.user.setting.record.AutoBuyDao;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationDao;
import com.lanrera.zxbook.user.shelf.BookShelfDao;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * The cached single instance, read and written only inside the synchronized getInstance, so it
     * is built at most once per process.
     */
    private static AppDatabase instance;

    /**
     * Callers should stay off the main thread, since building and first opening may run
     * migrations. The method is synchronized so that two threads calling at once cannot each build
     * a database.
     */
    @WorkerThread
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            // Each migration covers exactly one version step, and Room chains them, so an upgrade
            // from 16 runs 16 to 17, then 17 to 18, then 18 to 19. No destructive fallback is
            // configured, so if a step is missing from the chain, Room reports an error instead of
            // wiping data.
            instance = (AppDatabase) Room.databaseBuilder(AppHelper.getContext(), AppDatabase.class, "zxbook.db").addMigrations(new Migration1To2()).addMigrations(new Migration2To3()).addMigrations(new Migration3To4()).addMigrations(new Migration4To5()).addMigrations(new Migration5To6()).addMigrations(new Migration6To7()).addMigrations(new Migration7To8()).addMigrations(new Migration8To9()).addMigrations(new Migration9To10()).addMigrations(new Migration10To11()).addMigrations(new Migration11To12()).addMigrations(new Migration12To13()).addMigrations(new Migration13To14()).addMigrations(new Migration14To15()).addMigrations(new Migration15To16()).addMigrations(new Migration16To17()).addMigrations(new Migration17To18()).addMigrations(new Migration18To19()).build();
        }
        return instance;
    }

    public abstract UserStore getAccountDao();

    public abstract PermissionRecordDao getPermissionRecordDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract BookShelfDao getShelfDao();

    public abstract ReadingRecordDao getReadingRecordDao();

    public abstract LocalTextChapterDao getLocalChapterDao();

    public abstract BookNoteDao getNoteDao();

    public abstract ReadTrackDao getReadTrackDao();

    public abstract ReadTimeDao getReadTimeDao();

    public abstract FeedbackMessageStore getFeedbackDao();

    public abstract UpdateNotificationDao getUpdateNotificationDao();

    public abstract AutoBuyDao getAutoBuyDao();
}
