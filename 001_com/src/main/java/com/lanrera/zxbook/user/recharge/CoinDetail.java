package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A list item holding an amount, a source, a tip and a style, stored as given. Its fields are
 * package-private, so only same-package code reads them.
 */
public class CoinDetail implements ArchItem {
    int amount;
    String source;
    String tip;
    String style;

    public CoinDetail(int amount, String source, String tip, String style) {
        this.amount = amount;
        this.source = source;
        this.tip = tip;
        this.style = style;
    }
}
