/*
 * Holds two counts, seconds and canReceiveTimes, with no behaviour.
 */
package com.lanrera.zxbook.user.award;

public class AdAwardGainBean {
    public int seconds;
    public int canReceiveTimes;
}
