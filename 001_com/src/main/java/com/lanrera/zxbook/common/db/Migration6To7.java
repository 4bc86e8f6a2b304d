/*
 * Upgrades from 6 to 7 by rebuilding download_chapters_record with an added required uid column.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration6To7 extends MigrationBase {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Dropping first discards the stored rows; without the drop, CREATE IF NOT EXISTS would
        // keep the old table, which lacks uid.
        executeSql(database, "DROP TABLE download_chapters_record");
        executeSql(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
