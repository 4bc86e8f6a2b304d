/*
 * Serializable holder for a chapter purchase: the chapter range, count, price, balance, chapter
 * ids and titles. Each setter returns this, so calls chain. Fields are package-private, so classes
 * in this package read title, subtitle, count and balance directly, since those have no getters.
 */
package com.lanrera.zxbook.reader.purchase;

public class PurchaseInfoBuilder implements java.io.Serializable {
    String title;
    String subtitle;
    int startChapter;
    int endChapter;
    int chapterCount;
    int price;
    int balance;
    /**
     * The array is stored and returned as the same reference, so later changes made by the caller
     * show through.
     */
    long[] chapterIds;
    /**
     * There is no setter here, so it stays false unless code in this package assigns it.
     */
    boolean purchasable;

    public PurchaseInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PurchaseInfoBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public PurchaseInfoBuilder setStartChapter(int startChapter) {
        this.startChapter = startChapter;
        return this;
    }

    public PurchaseInfoBuilder setEndChapter(int endChapter) {
        this.endChapter = endChapter;
        return this;
    }

    public PurchaseInfoBuilder setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public PurchaseInfoBuilder setPrice(int price) {
        this.price = price;
        return this;
    }

    public PurchaseInfoBuilder setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public PurchaseInfoBuilder setChapterIds(long[] chapterIds) {
        this.chapterIds = chapterIds;
        return this;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public int getEndChapter() {
        return endChapter;
    }

    public int getPrice() {
        return price;
    }

    public long[] getChapterIds() {
        return chapterIds;
    }

    public boolean isPurchasable() {
        return purchasable;
    }
}
