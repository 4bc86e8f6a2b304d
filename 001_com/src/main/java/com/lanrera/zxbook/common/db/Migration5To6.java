/*
 * Upgrades from 5 to 6 by creating read_limits_record, with a row per uid, and
 * download_chapters_record, with a row per bookId. Both tables store their payload as nullable
 * text, and IF NOT EXISTS leaves an existing table alone.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration5To6 extends MigrationBase {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "CREATE TABLE IF NOT EXISTS `read_limits_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `readLimitsRecord` TEXT)");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
