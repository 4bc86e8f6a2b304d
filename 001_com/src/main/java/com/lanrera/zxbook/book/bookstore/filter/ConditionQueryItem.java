/*
 * Holds one book of the category filter results; the constructor fills the display fields, while
 * searchInfo and stat stay null until other code assigns them.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatItemInfo;

/**
 * A book row of the category filter results.
 */
public class ConditionQueryItem implements ArchItem {
    public long bookId;
    public String author;
    public String name;
    public String desc;
    public String coverUrl;
    public String endStatus;
    public String wordCounts;
    public String tag;
    public SearchItemInfo searchInfo;
    public StatItemInfo stat;

    /**
     * The last argument, mark, is stored in tag, and searchInfo and stat are not touched here.
     */
    public ConditionQueryItem(long bookId, String author, String name, String desc, String coverUrl, String endStatus, String wordCounts, String mark) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.endStatus = endStatus;
        this.wordCounts = wordCounts;
        this.tag = mark;
    }
}
