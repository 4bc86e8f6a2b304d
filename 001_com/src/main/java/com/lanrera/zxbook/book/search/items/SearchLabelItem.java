/*
 * A filter label row with a selected flag and a highlighted flag. The three-argument constructor
 * stores its expanded argument into highlighted. The two-argument constructor leaves highlighted
 * false.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

public class SearchLabelItem implements ArchItem {
    public SearchLabelItem(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }

    public SearchLabelItem(String label, boolean selected, boolean expanded) {
        this.label = label;
        this.selected = selected;
        this.highlighted = expanded;
    }

    public String label;
    public boolean selected;
    public boolean highlighted;
}
