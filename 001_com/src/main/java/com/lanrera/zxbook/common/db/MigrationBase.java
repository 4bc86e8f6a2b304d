/*
 * Serves as the base for migrations: it passes the start and end versions to Room's Migration and
 * gives subclasses executeSql, which logs each statement under a single tag before running it.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.lanrera.android.log.Logger2;

public abstract class MigrationBase extends Migration {
    public MigrationBase(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    // Logs the statement, then runs it on the database.
    protected void executeSql(SupportSQLiteDatabase database, String sql) {
        Logger2.debug("MigrationBase", "sql = " + sql);
        database.execSQL(sql);
    }
}
