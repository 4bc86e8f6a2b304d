package com.lanrera.zxbook.book.list;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * Fields of a book row as BaseItemMapper fills them and the row holders show them.
 */
public class BaseListItem implements ArchItem {
    public long bookId;
    public String bookName;
    public String name;
    public String title;
    public String author;
    public String desc;
    public String coverUrl;
    public String linkUrl;
    public String mark;
    public String bookMark;
    public String ranking;
    public String category;
    public String wordCount;
    public String readingCount;
    public String keyword;
    public long lastReadTime;
}
