package com.lanrera.zxbook.reader.purchase;

/** The coins a reward video on the purchase page gives, how often a day, and how long they last. */
public class CoinRewardVideoConfig {
    public String title;
    public boolean valid;
    public int rate;
    public int credits;
    public int expireDays;
}
