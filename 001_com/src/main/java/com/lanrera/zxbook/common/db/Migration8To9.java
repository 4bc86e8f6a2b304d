/*
 * Upgrades from 8 to 9 by creating bookmark_record and by adding a nullable chapterName column to
 * reading_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration8To9 extends MigrationBase {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Every column except the key is NOT NULL, so an insert must supply path, markText and
        // progress as well as the numeric position fields.
        executeSql(database, "CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL)");
        // This statement runs through execSQL directly, so unlike the statement above it is not
        // logged.
        database.execSQL("ALTER TABLE reading_record ADD COLUMN chapterName TEXT");
    }
}
