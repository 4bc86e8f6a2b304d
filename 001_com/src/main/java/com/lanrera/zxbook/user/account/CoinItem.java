/*
 * Data for one coin row: a coin count and its promotional note text.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.ArchItem;

public class CoinItem implements ArchItem {
    public long coins;  //金币数量
    public String note; //满赠优惠文案

}
