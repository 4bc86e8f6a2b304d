/*
 * Storage calls for per-user notification choices per book: insert, update in place, and lookup by
 * user or books.
 */
package com.lanrera.zxbook.user.setting.record;

import java.util.List;

public interface UpdateNotificationDao {
    void insert(UpdateNotificationRecord record);

    void update(UpdateNotificationRecord... records);

    List<UpdateNotificationRecord> getRecords(long uid);

    List<UpdateNotificationRecord> getRecordsByBooks(long uid, long[] bookId);
}
