/*
 * Upgrades from 12 to 13 by adding updateChapters to book_shelf_record; the NOT NULL column needs
 * its default of 0, which every existing shelf row receives.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration12To13 extends MigrationBase {
    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE book_shelf_record ADD COLUMN updateChapters INTEGER DEFAULT 0 NOT NULL");
    }
}
