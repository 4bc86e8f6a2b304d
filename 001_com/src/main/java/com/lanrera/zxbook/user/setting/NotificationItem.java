/*
 * Describes one book row for notification settings; NotificationViewHolder reads these public
 * fields and flips checked in place.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ArchItem;

public class NotificationItem implements ArchItem {
    public long bookId;
    public String bookName;
    public boolean checked;
    /**
     * Not set by the constructor, so it starts false and the row stays disabled until a caller
     * sets it.
     */
    public boolean enabled;

    public NotificationItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "NotificationItem{" +
                "bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", checked=" + checked +
                ", enable=" + enabled +
                '}';
    }
}
