/*
 * Holds a title and a checked flag for one ArchItem list row, both set once at construction.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ArchItem;

public class CheckableItem implements ArchItem {
    String title;
    boolean checked;

    public CheckableItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
