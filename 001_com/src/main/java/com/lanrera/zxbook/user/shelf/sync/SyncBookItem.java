/*
 * Row model for a book on the sync list. Its on/off state lives in a set shared by all rows of one
 * load, so each row can tell whether the limit of three synced books is reached.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.HashSet;

public class SyncBookItem implements ArchItem {
    public SyncBookItem() {
    }

    boolean selected;
    SyncItem book;
    HashSet<SyncItem> selectedBooks;

    public SyncBookItem(SyncItem book, HashSet<SyncItem> selectedBooks) {
        this.book = book;
        this.selectedBooks = selectedBooks;
        // A book the server already has starts selected and joins the shared set.
        this.selected = this.book.syncBook != null;
        if (selected) {
            this.selectedBooks.add(this.book);
        }
    }

    public boolean isSynced() {
        return selectedBooks.contains(book);
    }

    public boolean isBlocked() {
        // Blocked means this book is off while three or more others are on; for example, with {A,
        // B, C} in the set, D is blocked.
        return !selectedBooks.contains(book) && selectedBooks.size() > 2;
    }

    public boolean isSetFull() {
        return selectedBooks.size() > 2;
    }

    public void select() {
        this.selectedBooks.add(book);
    }

    public void deselect() {
        this.selectedBooks.remove(book);
    }
}
