/*
 * purchasedChapterSize is a boxed Integer, so it can be null.
 */
package com.lanrera.zxbook.user.purchase;

public class PurchasedBookBean {
    public long bookId;
    public String author;
    public String name;
    public String coverUrl;
    public Integer purchasedChapterSize;
}
