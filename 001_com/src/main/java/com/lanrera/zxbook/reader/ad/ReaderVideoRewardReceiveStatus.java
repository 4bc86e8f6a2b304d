package com.lanrera.zxbook.reader.ad;

/** How many video rewards were taken today, and when this status was read. */
public class ReaderVideoRewardReceiveStatus {
    public int takeCount;
    public long time;
}
