/*
 * Declares storage operations for three record kinds. ReadHistory rows are listed per user,
 * ReadTime rows are fetched by id or by user and day, and TotalReadTime rows are listed or fetched
 * per user and day. getCurrentUid returns a user id.
 */
package com.lanrera.zxbook.reader.stats;

import java.util.List;

public interface ReadTimeDao {

    void deleteReadHistories(ReadHistory... readHistories);

    void insertReadHistory(ReadHistory history);

    long getCurrentUid();

    List<ReadHistory> getReadHistories(long uid);

    ReadTime getReadTimeById(long id);

    void insertReadTime(ReadTime readTime);

    void deleteReadTimes(ReadTime... readTimes);

    void updateReadTime(ReadTime readTime);

    ReadTime getReadTimeByDay(long uid, String day);

    void deleteTotalReadTimes(List<TotalReadTime> totalReadTimeList);


    void updateTotalReadTime(TotalReadTime readTime);

    void insertTotalReadTime(TotalReadTime totalReadTime);

    List<TotalReadTime> getTotalReadTimes(long uid);

    TotalReadTime getTotalReadTimeByDay(long uid, String day);
}
