/*
 * Row data for one purchased book, built from a PurchasedBookBean by PurchasedBookFragment.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class PurchasedBookItem implements ArchItem {
    public long bookId;
    public String coverUrl;
    public String name;
    public String author;
    /**
     * Boxed, so it can hold null.
     */
    public Integer purchasedChapterSize;
    /**
     * Filled in by PurchasedBookFragment after construction with the book's page position.
     */
    public StatModuleInfo stat;

    public PurchasedBookItem(long bookId, String author, String name, String coverUrl, Integer purchasedChapterSize) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.coverUrl = coverUrl;
        this.purchasedChapterSize = purchasedChapterSize;
    }
}
