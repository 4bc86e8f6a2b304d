/*
 * Holds one user's summed reading time for one day, with freeTotalTime kept alongside totalTime.
 * Unlike the other stats records, its id is not transient.
 */
package com.lanrera.zxbook.reader.stats;

import android.support.annotation.Keep;

/**
 * @see :按天统计用户总阅读时间记录表
 */
@Keep
public class TotalReadTime {
    public long id;
    public long uid;
    public String day;
    public long totalTime;
    public long freeTotalTime;

    @Override
    public String toString() {
        return "TotalReadTime{" +
                "id=" + id +
                ", uid=" + uid +
                ", day='" + day + '\'' +
                ", totalTime=" + totalTime +
                ", freeTotalTime=" + freeTotalTime +
                '}';
    }
}
