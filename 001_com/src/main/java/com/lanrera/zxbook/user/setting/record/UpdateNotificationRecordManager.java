/*
 * Wraps the notification DAO behind one eagerly created instance, running each query synchronously
 * on the caller's thread.
 */
package com.lanrera.zxbook.user.setting.record;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

public class UpdateNotificationRecordManager {
    private static UpdateNotificationRecordManager instance = new UpdateNotificationRecordManager();
    private UpdateNotificationDao dao;

    public static UpdateNotificationRecordManager getInstance() {
        return instance;
    }

    private UpdateNotificationRecordManager() {
        dao = AppDatabase.getInstance().getUpdateNotificationDao();
    }

    /**
     * Parameters run bookId then uid, while getRecord takes uid then bookId.
     */
    @WorkerThread
    public void addRecord(long bookId, long uid, boolean accepted) {
        UpdateNotificationRecord record = new UpdateNotificationRecord(uid, bookId, accepted);
        dao.insert(record);
    }

    @WorkerThread
    public List<UpdateNotificationRecord> getRecords(long uid) {
        return dao.getRecords(uid);
    }

    @Nullable
    @WorkerThread
    public UpdateNotificationRecord getRecord(long uid, long bookId) {
        // Returns null when no row matches; when several match, the first one the unordered query
        // yields is returned.
        List<UpdateNotificationRecord> list = dao.getRecordsByBooks(uid, new long[]{bookId});
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    // Writes the given record back over its stored row
    @WorkerThread
    public void updateRecord(UpdateNotificationRecord record) {
        // Rows are matched by id, so pass a record read back through getRecord or getRecords, not
        // a newly constructed one.
        dao.update(record);
    }
}
