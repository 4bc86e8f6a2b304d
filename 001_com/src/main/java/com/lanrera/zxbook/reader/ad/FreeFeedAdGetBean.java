package com.lanrera.zxbook.reader.ad;

/** Until when the user reads free of feed ads, and how many more ad-free grants are left today. */
public class FreeFeedAdGetBean {
    public long endTime;
    public int remaining;

    public long getEndTime() {
        return endTime;
    }
}
