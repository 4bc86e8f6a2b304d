/*
 * List item carrying a single result count.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

public class SearchCountItem implements ArchItem {
    public SearchCountItem(int count) {
        this.count = count;
    }

    public int count;
}
