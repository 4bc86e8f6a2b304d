package com.lanrera.zxbook.reader.ad;

/** Whether an ad-free grant was added, and for how many minutes. */
public class FreeFeedAdAddBean {
    public boolean result;
    public int min;
}
