/*
 * A tab label with a selected flag, which RankTabsViewHolder sets.
 */
package com.lanrera.zxbook.book.list.rank;

import com.lanrera.zxbook.base.arch.ArchItem;

public class TabItem implements ArchItem {
    String name;
    boolean selected;

    public TabItem(String name) {
        this.name = name;
    }
}
