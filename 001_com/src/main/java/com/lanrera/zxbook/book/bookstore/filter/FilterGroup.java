/*
 * Plain data for a filter group: an ordered, initially empty list of FilterItem entries, each
 * holding a key, a count, a display name, a description and a checked flag, all set through the
 * constructor.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup implements ArchItem {
    public List<FilterItem> items = new ArrayList<>();

    public static class FilterItem implements ArchItem {
        String key;
        int count;
        String name;
        String description;
        boolean checked;

        public FilterItem(String key, int count, String name, String description, boolean checked) {
            this.key = key;
            this.count = count;
            this.name = name;
            this.description = description;
            this.checked = checked;
        }
    }
}
