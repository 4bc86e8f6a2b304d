/*
 * Data for one free-read-time row: target time, claim counts, login and exposure flags.
 */
package com.lanrera.zxbook.book.list.ad;

import com.lanrera.zxbook.base.arch.ArchItem;

public class GainReadTimeItem implements ArchItem {
    public long targetTime;
    public int targetCount;
    public int finishedCount;
    /**
     * 用户是否登录
     */
    public boolean loggedIn;

    public boolean exposed;
}
