/*
 * Upgrades from 7 to 8 by dropping read_limits_record and download_chapters_record, along with
 * their data, and creating permission_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration7To8 extends MigrationBase {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "DROP TABLE read_limits_record");
        executeSql(database, "DROP TABLE download_chapters_record");
        // The composite key of uid, bookId and chapterId allows one row per user, book and
        // chapter, so a duplicate triple is rejected.
        executeSql(database, "CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))");
    }
}
