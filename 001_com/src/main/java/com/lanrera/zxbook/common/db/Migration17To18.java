/*
 * Upgrades from 17 to 18 without changing structure: it empties read_time, so every stored row
 * there is lost on upgrade.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration17To18 extends MigrationBase {
    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "DELETE FROM read_time");
    }
}
