/*
 * Plain item holding one consume record's amount, credits, gift credits and time.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

public class ConsumeRecord implements ArchItem {
    int amount;
    int credits;
    int creditsGift;
    String time;
}
