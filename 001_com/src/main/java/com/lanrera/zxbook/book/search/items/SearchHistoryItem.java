/*
 * List item holding search-history strings by reference; the holder shows them as labels and skips
 * empty entries.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.List;

public class SearchHistoryItem implements ArchItem {
    public SearchHistoryItem(List<String> histories) {
        this.histories = histories;
    }

    public List<String> histories;
}
