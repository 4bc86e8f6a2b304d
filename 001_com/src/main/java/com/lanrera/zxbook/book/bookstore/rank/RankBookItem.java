package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.stat.StatModuleInfo;

/**
 * A ranked book of a store channel; targetType other than "book_detail" opens the reader.
 */
public class RankBookItem extends BookItem {
    public long bookId;
    public String parentCategory;
    public String markColorName;
    public String targetType;
    public StatModuleInfo stat;
}
