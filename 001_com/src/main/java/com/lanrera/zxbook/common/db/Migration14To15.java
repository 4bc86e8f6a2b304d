/*
 * Upgrades from 14 to 15 by adding a nullable folderName text column to book_shelf_record;
 * existing rows hold NULL there until written.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration14To15 extends MigrationBase {
    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE book_shelf_record ADD COLUMN folderName TEXT");
    }
}
