/*
 * Upgrades from 15 to 16 by adding freeTotalTime to total_read_time; because the column is NOT
 * NULL it needs the default 0, which all existing rows take.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration15To16 extends MigrationBase {
    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE total_read_time ADD COLUMN freeTotalTime INTEGER DEFAULT 0 NOT NULL");
    }
}
