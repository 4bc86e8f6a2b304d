/*
 * Upgrades from 1 to 2 by rebuilding read_history with a new set of columns. The class extends
 * Room's Migration directly and logs each statement through its own helper, under its own tag.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.lanrera.android.log.Logger2;

public class Migration1To2 extends Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Dropping the table before recreating it discards every existing read_history row. The
        // old table must exist at this point, because the drop has no IF EXISTS.
        logSql(database, "DROP TABLE read_history");
        logSql(database, "CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
    }

    // Logs the statement, then runs it on the database.
    private void logSql(SupportSQLiteDatabase database, String sql) {
        Logger2.debug("Migration_1_2", "sql = " + sql);
        database.execSQL(sql);
    }
}
