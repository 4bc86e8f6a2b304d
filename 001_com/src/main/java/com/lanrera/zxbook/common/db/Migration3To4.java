/*
 * Upgrades from 3 to 4 with no structural change: it deletes every row of local_text_chapter,
 * leaving the table empty.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class Migration3To4 extends MigrationBase {
    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        executeSql(database, "DELETE FROM local_text_chapter");
    }
}
