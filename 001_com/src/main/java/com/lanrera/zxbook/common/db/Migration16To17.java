/*
 * Upgrades from 16 to 17 by adding a nullable bookMark text column to book_shelf_record, left NULL
 * in existing rows.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration16To17 extends MigrationBase {
    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE book_shelf_record ADD COLUMN bookMark TEXT");
    }
}
