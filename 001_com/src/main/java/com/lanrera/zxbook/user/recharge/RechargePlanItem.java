package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.Comparator;

public class RechargePlanItem implements ArchItem {
    // recommended items first, then by sort order
    public static final Comparator<RechargePlanItem> COMPARATOR = new Comparator<RechargePlanItem>() {
        @Override
        public int compare(RechargePlanItem item1, RechargePlanItem item2) {
            // XOR is true only when exactly one item is recommended, and that item sorts first.
            // Otherwise the lower sortOrder comes first, e.g. 2 before 7.
            if (item1.recommended ^ item2.recommended) {
                return item1.recommended ? -1 : 1;
            }
            return item1.sortOrder - item2.sortOrder;
        }
    };
    int price;
    int coinAmount;
    int sortOrder;

    int baseCoins;

    int bonusCoins;
    String title;

    boolean recommended;

    boolean selected;

    String subtitle;

    public RechargePlanItem(int price, int coinAmount, int sortOrder, int baseCoins, int bonusCoins, String title, boolean recommended, String subtitle) {
        this.price = price;
        this.coinAmount = coinAmount;
        this.sortOrder = sortOrder;
        this.baseCoins = baseCoins;
        this.bonusCoins = bonusCoins;
        this.title = title;
        this.recommended = recommended;
        this.subtitle = subtitle;
    }

    /**
     * Base plus bonus, e.g. 600 + 60 = 660. The coinAmount field takes no part.
     */
    int totalCoins() {
        return baseCoins + bonusCoins;
    }


}
