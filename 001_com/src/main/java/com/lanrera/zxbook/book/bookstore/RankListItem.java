/*
 * Holds one book of the side-bar rank list as plain public fields, all set once by the constructor
 * in the order id, author, name, description, cover URL.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A book row of the side-bar rank list.
 */
public class RankListItem implements ArchItem {
    public long bookId;
    public String author;
    public String name;
    public String desc;
    public String coverUrl;

    public RankListItem(long bookId, String author, String name, String desc, String coverUrl) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.desc = desc;
        this.coverUrl = coverUrl;
    }
}
