/*
 * Stores download records in one SQLite table keyed by url, with the parts list flattened into a
 * text column. Save, load and delete each open the database, do one operation and close it in a
 * finally block. The overridden open methods and close keep a count, so the helper really closes
 * only when the last open reference is released. Saving updates the url's row and inserts only
 * when no row matched.
 */
package com.lanrera.android.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteRecordStore extends SQLiteOpenHelper implements RecordStore {
    private static final String DB_NAME = "Downloader";
    /**
     * With version 1 and an empty onUpgrade, the schema is the one created in onCreate.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_RECORDS = "records";

    private static final String COLUMN_URL = "url";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_THREADS = "threads";
    private static final String COLUMN_PARTS = "parts";
    private static final String COLUMN_STATUS = "status";

    // counts open database references; the database is closed when it drops to zero
    private AtomicInteger openCount = new AtomicInteger();

    SqliteRecordStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only url is constrained, as the primary key; the other columns are untyped, which SQLite
        // allows. The resulting SQL is "create table if not exists records (url primary key,
        // path, size, threads, parts, status);".
        db.execSQL(String.format("create table if not exists %s (%s primary key, "
                        + " %s, %s, %s, %s, %s);",
                TABLE_RECORDS,
                COLUMN_URL,
                COLUMN_PATH,
                COLUMN_SIZE,
                COLUMN_THREADS,
                COLUMN_PARTS,
                COLUMN_STATUS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Counted before opening; callers make this call inside try, so the finally close balances
        // the count even when opening throws.
        openCount.incrementAndGet();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        openCount.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized void close() {
        // With two open references the count goes 2 to 1 and only logs; the second close brings it
        // to 0 and closes the helper.
        int count = openCount.decrementAndGet();
        if (count == 0) {
            super.close();
        } else {
            Logger2.logDebug("close: count = " + count);
        }
    }

    @Override
    public void saveRecord(DownloadRecord record) {
        try {
            SQLiteDatabase db =  getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_URL, record.getUrl());
            values.put(COLUMN_PATH, record.getPath());
            values.put(COLUMN_SIZE, record.getSize());
            values.put(COLUMN_THREADS, record.getThreads());
            values.put(COLUMN_PARTS, encodeParts(record.getParts()));
            values.put(COLUMN_STATUS, record.getStatus());

            String where = COLUMN_URL + " = ?";
            String[] whereArgs = new String[]{
                    String.valueOf(record.getUrl())
            };
            // The update matches the url's row; zero rows means the record is new, so it is
            // inserted instead.
            int rows = db.update(TABLE_RECORDS, values, where, whereArgs);
            if (rows <= 0) {
                long id = db.insert(TABLE_RECORDS, null, values);
                Logger2.logDebug("insert: id = " + id);
            }
        } finally {
            close();
        }
    }

    @Override
    public List<DownloadRecord> loadRecords() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_RECORDS, null, null, null, null, null, null);
            // An empty table gives null, not an empty list.
            if (!cursor.moveToFirst()) {
                return null;
            }

            List<DownloadRecord> records = new ArrayList<>();
            do {
                DownloadRecord record = new DownloadRecord();
                record.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
                record.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
                record.setSize(cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)));
                record.setThreads(cursor.getInt(cursor.getColumnIndex(COLUMN_THREADS)));
                record.setParts(decodeParts(cursor.getString(cursor.getColumnIndex(COLUMN_PARTS))));
                record.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                records.add(record);
            } while (cursor.moveToNext());

            return records;
        } finally {
            // The cursor is closed before the database reference is released.
            DownloadUtils.closeQuietly(cursor);
            close();
        }
    }

    @Override
    public int deleteRecord(DownloadRecord record) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Returns the number of rows removed, 0 when no row has that url.
            return db.delete(TABLE_RECORDS, COLUMN_URL + "=?",
                    new String[]{String.valueOf(record.getUrl())});
        } finally {
            close();
        }
    }

    // parts are stored as "start,end,progress,error" joined by ';'
    private String encodeParts(List<DownloadRecord.Part> parts) {
        // A null list becomes an empty string. For example, parts (0,99,50,0) and (100,199,0,0)
        // give "0,99,50,0;100,199,0,0".
        StringBuilder builder = new StringBuilder();
        if (parts == null) {
            return builder.toString();
        }

        final int count = parts.size();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(";");
            }

            DownloadRecord.Part part = parts.get(i);
            builder.append(part.getStart())
                    .append(",")
                    .append(part.getEnd())
                    .append(",")
                    .append(part.getProgress())
                    .append(",")
                    .append(part.getError());
        }

        return builder.toString();
    }

    private List<DownloadRecord.Part> decodeParts(String partsText) {
        // Null or empty text gives null, matching what encodeParts writes for a null list.
        if (TextUtils.isEmpty(partsText)) {
            return null;
        }

        String[] array = partsText.split(";");
        List<DownloadRecord.Part> parts = new ArrayList<>(array.length);

        for (String text : array) {
            // Each segment must hold four numbers; fewer items or a non-numeric value makes
            // parsing throw, and the exception leaves loadRecords.
            String[] items = text.split(",");

            DownloadRecord.Part part = new DownloadRecord.Part();
            part.setStart(Long.parseLong(items[0]));
            part.setEnd(Long.parseLong(items[1]));
            part.setProgress(Long.parseLong(items[2]));
            part.setError(Integer.parseInt(items[3]));
            parts.add(part);
        }

        return parts;
    }
}
