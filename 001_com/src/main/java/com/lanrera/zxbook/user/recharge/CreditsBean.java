/*
 * A credits summary: total, expiring-soon, recharged and gifted amounts. The constructor sets them
 * in that order; nothing ties the total to the parts.
 */
package com.lanrera.zxbook.user.recharge;

public class CreditsBean {
    public int totalAmount;
    public int expireSoonAmount;
    public int rechargeAmount;
    public int giftAmount;

    public CreditsBean(int totalAmount, int expireSoonAmount, int rechargeAmount, int giftAmount) {
        this.totalAmount = totalAmount;
        this.expireSoonAmount = expireSoonAmount;
        this.rechargeAmount = rechargeAmount;
        this.giftAmount = giftAmount;
    }
}
