/*
 * One card entry: the shared list fields plus the stat that CardHolder requires.
 */
package com.lanrera.zxbook.book.list.d;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BaseListItem;

public class CardData extends BaseListItem {
    public StatItemInfo stat;
}
