/*
 * Storage calls for per-user auto-buy records: insert, batch delete, and lookup by user or books.
 */
package com.lanrera.zxbook.user.setting.record;

import java.util.List;

public interface AutoBuyDao {
    void insert(AutoBuyRecord record);

    void delete(List<AutoBuyRecord> records);

    List<AutoBuyRecord> getRecords(long uid);

    List<AutoBuyRecord> getRecordsByBooks(long uid, long[] bookId);
}
