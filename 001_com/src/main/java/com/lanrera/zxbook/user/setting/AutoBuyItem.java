/*
 * Holds one book's id, name and checked flag as a row for the shared ArchItem-based list code.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ArchItem;

public class AutoBuyItem implements ArchItem {
    long bookId;
    String bookName;
    boolean checked;

    public AutoBuyItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }
}
