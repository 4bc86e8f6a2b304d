/*
 * Coin detail fields: amount, source, tip and style, with no behaviour.
 */
package com.lanrera.zxbook.user.recharge;

public class CoinsDetailBean {
    public int amount;
    public String source;
    public String tip;
    public String style;
}
