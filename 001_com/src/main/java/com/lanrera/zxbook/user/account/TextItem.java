/*
 * Row data holding a single string for TextItemHolder to display.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.ArchItem;

public class TextItem implements ArchItem {
    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
