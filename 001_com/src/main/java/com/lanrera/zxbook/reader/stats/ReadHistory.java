/*
 * Holds one reading interval for a chapter of a book, with start and end timestamps. Its id and
 * uid are transient, and toString leaves out endTime.
 */
package com.lanrera.zxbook.reader.stats;

import android.support.annotation.Keep;

/**
 * @see :阅读章节历史记录表
 */
@Keep
public class ReadHistory {
    public transient long id;
    public transient long uid;
    public long bookId;
    public long chapterId;//章节id
    public long startTime;//阅读起始时间
    public long endTime;//阅读结束时间

    @Override
    public String toString() {
        return "ReadHistory{" +
                "bookId=" + bookId +
                ", chapter=" + chapterId +
                ", entryTime=" + startTime +
                '}';
    }
}
