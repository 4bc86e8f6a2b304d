package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A consume bill list item. ConsumeBillViewHolder shows its amount with a minus sign in front.
 */
public class ConsumeBillItem implements ArchItem {
    String title;
    int amount;
    long time;

    public ConsumeBillItem(String title, int amount, long time) {
        this.title = title;
        this.amount = amount;
        this.time = time;
    }
}
