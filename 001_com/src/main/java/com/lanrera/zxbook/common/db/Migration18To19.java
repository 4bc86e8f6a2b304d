/*
 * Upgrades from 18 to 19 by adding a status column to feedback_message; it is NOT NULL with
 * default 0, so existing messages start at 0.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration18To19 extends MigrationBase {
    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE feedback_message ADD COLUMN status INTEGER NOT NULL DEFAULT 0");
    }
}
