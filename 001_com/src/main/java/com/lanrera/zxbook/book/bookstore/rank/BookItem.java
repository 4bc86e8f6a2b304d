package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A book row of a store ranking: author line is author·infoText·extraText.
 */
public class BookItem implements ArchItem {
    public String tag;
    public String coverUrl;
    public String name;
    public String desc;
    public String author;
    public String infoText;
    public String extraText;
}
