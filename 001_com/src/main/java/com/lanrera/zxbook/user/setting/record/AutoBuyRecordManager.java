/*
 * Exposes one eagerly created instance that wraps the auto-buy DAO and runs each call
 * synchronously on the calling thread.
 */
package com.lanrera.zxbook.user.setting.record;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

public class AutoBuyRecordManager {
    private static AutoBuyRecordManager instance = new AutoBuyRecordManager();
    private AutoBuyDao dao;

    public static AutoBuyRecordManager getInstance() {
        return instance;
    }

    private AutoBuyRecordManager() {
        // Runs when the class first loads, so AppDatabase must be usable by then.
        dao = AppDatabase.getInstance().getAutoBuyDao();
    }

    /**
     * Takes bookId before uid, the reverse of the record constructor and DAO order.
     */
    @WorkerThread
    public void addRecord(long bookId, long uid, String bookName) {
        AutoBuyRecord record = new AutoBuyRecord(uid, bookId, bookName);
        dao.insert(record);
    }

    @WorkerThread
    public void removeRecord(long bookId, long uid) {
        // Deletes by the keys of rows found for this user and book; nothing happens when none
        // match.
        List<AutoBuyRecord> records = dao.getRecordsByBooks(uid, new long[]{bookId});
        if (records != null && !records.isEmpty()) {
            dao.delete(records);
        }
    }

    @WorkerThread
    public List<AutoBuyRecord> getRecords(long uid) {
        return dao.getRecords(uid);
    }

    @WorkerThread
    public boolean hasRecord(long bookId, long uid) {
        List<AutoBuyRecord> records = dao.getRecordsByBooks(uid, new long[]{bookId});
        return records != null && !records.isEmpty();
    }
}
