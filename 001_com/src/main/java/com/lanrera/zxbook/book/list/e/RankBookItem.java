/*
 * Ranking entry: the shared book fields plus a stat that RankBookHolder requires.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BaseListItem;

public class RankBookItem extends BaseListItem {
    public StatItemInfo stat;
}
