/*
 * Upgrades from 13 to 14. bookmark_record gains a required chapterName, which existing rows fill
 * with empty text, and open_history gains a wordCount that defaults to 0 plus a nullable category.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration13To14 extends MigrationBase {
    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE bookmark_record ADD COLUMN chapterName TEXT DEFAULT '' NOT NULL");
        executeSql(database, "ALTER TABLE open_history ADD COLUMN wordCount INTEGER DEFAULT 0 NOT NULL");
        executeSql(database, "ALTER TABLE open_history ADD COLUMN category TEXT");
    }
}
