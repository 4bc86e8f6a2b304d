/*
 * Plain item for one recharge plan: id, money, credits, gift credits and title.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

public class RechargePlan implements ArchItem {
    int id;
    int money;
    int credits;
    int creditsGift;
    String title;
}
