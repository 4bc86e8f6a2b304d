/*
 * A list item that carries a single title string.
 */
package com.lanrera.zxbook.book.title;

import com.lanrera.zxbook.base.arch.ArchItem;

public class TitleItem implements ArchItem {

    String title;

    public TitleItem() {
    }

    public TitleItem(String title) {
        this.title = title;
    }
}
