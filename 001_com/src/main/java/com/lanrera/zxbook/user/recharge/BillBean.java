/*
 * A bill entry with a title, an amount and a time.
 */
package com.lanrera.zxbook.user.recharge;

public class BillBean {
    public String title;
    public int amount;
    public long time;
}
