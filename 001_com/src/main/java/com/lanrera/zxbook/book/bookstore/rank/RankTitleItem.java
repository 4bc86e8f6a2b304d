/*
 * Data for one rank tab: its display title, a numeric id and whether it is the current tab; all
 * fields are public and mutable.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.ArchItem;

public class RankTitleItem implements ArchItem {
    public String title;
    public long id;
    public boolean selected;

    public RankTitleItem(String title, long id, boolean selected) {
        this.title = title;
        this.id = id;
        this.selected = selected;
    }
}
