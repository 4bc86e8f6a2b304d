/*
 * Holds one user's reading span for one book on one day, keyed by a day string and given start and
 * end timestamps. Unlike ReadHistory, only id is transient.
 */
package com.lanrera.zxbook.reader.stats;

import android.support.annotation.Keep;

/**
 * @see :按天统计用户对每本书的阅读时长记录表
 */
@Keep
public class ReadTime {
    public transient long id;
    public long uid;
    public String day;
    public long bookId;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "ReadTime{" +
                "id=" + id +
                ", uid=" + uid +
                ", day='" + day + '\'' +
                ", bookId=" + bookId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
