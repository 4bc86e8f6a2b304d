/*
 * Upgrades the schema from version 10 to 11 by adding a nullable text column, grantTypesStr, to
 * the user table; existing rows get NULL.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration10To11 extends MigrationBase {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "ALTER TABLE user ADD COLUMN grantTypesStr TEXT");
    }
}
