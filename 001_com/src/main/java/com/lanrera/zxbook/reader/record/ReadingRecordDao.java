/*
 * Declares storage for reading records: insert, delete and update singly or in batches, and lookup
 * by user, book id and path or by user alone.
 */
package com.lanrera.zxbook.reader.record;

import java.util.List;

/**
 * 阅读记录数据访问层
 */
public interface ReadingRecordDao {
    void insert(ReadingRecord readingRecord);

    void delete(ReadingRecord readingRecord);

    void deleteAll(List<ReadingRecord> readingRecords);

    void updateAll(List<ReadingRecord> readingRecords);

    void update(ReadingRecord readingRecord);

    ReadingRecord findRecord(long uid, long bookId, String path);

    List<ReadingRecord> findAllByUid(long uid);


}
