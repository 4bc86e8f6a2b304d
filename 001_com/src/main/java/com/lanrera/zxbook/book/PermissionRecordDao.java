/*
 * Storage operations for permission records: insert, delete, find one exact triple, or list by
 * user and book or by book.
 */
package com.lanrera.zxbook.book;

import java.util.List;

public interface PermissionRecordDao {
    void insert(PermissionRecord record);

    void insertAll(List<PermissionRecord> records);

    void delete(PermissionRecord record);

    PermissionRecord findRecord(long uid, long bookId, long chapterId);

    List<Long> findChapterIds(long uid, long bookId);

    List<PermissionRecord> findByBookId(long bookId);
}
