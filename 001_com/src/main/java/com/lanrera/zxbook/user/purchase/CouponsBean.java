/*
 * Plain coupon fields: id, amount, chapters, and a start and an end value.
 */
package com.lanrera.zxbook.user.purchase;

public class CouponsBean {
    public long id;
    public int amount;
    public int chapters;
    public int start;
    public int end;
}
