/*
 * A download row that shares SyncBookItem's fields; it starts unselected and adds nothing to any
 * set.
 */
package com.lanrera.zxbook.user.shelf.sync;

import java.util.HashSet;

public class SyncDownloadItem extends SyncBookItem {
    public SyncDownloadItem(SyncItem book, HashSet<SyncItem> selectedBooks) {
        this.book = book;
        this.selectedBooks = selectedBooks;
    }
}
