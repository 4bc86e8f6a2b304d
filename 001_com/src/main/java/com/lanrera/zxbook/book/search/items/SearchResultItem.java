/*
 * Search result row that adds expanded, initially false, and selected flags.
 */
package com.lanrera.zxbook.book.search.items;

public class SearchResultItem extends SearchItem {
    public boolean expanded = false;
    public boolean selected;
}
