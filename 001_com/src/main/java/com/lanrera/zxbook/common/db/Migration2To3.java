/*
 * Upgrades from 2 to 3 by adding four reading-position columns to book_shelf_record: chapterId,
 * paragraphIndex, wordIndex and charIndex. Each statement is logged before it runs.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.lanrera.android.log.Logger2;

public class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite adds only one column per ALTER TABLE, so each column needs its own statement.
        // Each column is NOT NULL and therefore carries the default 0 for existing rows.
        String sql = "ALTER TABLE book_shelf_record ADD COLUMN chapterId INTEGER DEFAULT 0 NOT NULL";
        // The tag is folded into the message text here, because this single-argument logging call
        // takes no separate tag.
        Logger2.logDebug("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN paragraphIndex INTEGER DEFAULT 0 NOT NULL";
        Logger2.logDebug("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN wordIndex INTEGER DEFAULT 0 NOT NULL";
        Logger2.logDebug("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE book_shelf_record ADD COLUMN charIndex INTEGER DEFAULT 0 NOT NULL";
        Logger2.logDebug("Migration_2_3: sql = " + sql);
        database.execSQL(sql);
    }
}
