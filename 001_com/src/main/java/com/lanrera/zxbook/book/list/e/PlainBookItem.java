/*
 * Book entry adding a stat to the shared list fields; ShelfSection holds these.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BaseListItem;

public class PlainBookItem extends BaseListItem {
    public StatItemInfo stat;
}
