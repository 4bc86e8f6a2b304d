package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A list header item holding the coin balance and the expiring coins, stored as given.
 */
public class CoinHeader implements ArchItem {
    int coins;
    int expiringCoins;

    public CoinHeader(int coins, int expiringCoins) {
        this.coins = coins;
        this.expiringCoins = expiringCoins;
    }
}
