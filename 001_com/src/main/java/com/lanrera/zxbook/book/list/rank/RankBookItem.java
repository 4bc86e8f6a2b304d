package com.lanrera.zxbook.book.list.rank;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BookItem;

/**
 * 榜单上的书籍
 */
public class RankBookItem extends BookItem {

    public boolean selected;

    /**
     * Must be set before binding, because RankItemViewHolder calls expose() and click() on it.
     */
    public StatItemInfo statistics;
}
