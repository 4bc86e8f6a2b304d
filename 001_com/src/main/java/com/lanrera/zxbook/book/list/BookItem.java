package com.lanrera.zxbook.book.list;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A book on a banner or a ranking tab.
 */
public class BookItem implements ArchItem {
    public String coverUrl;
    public String name;
    public String desc;
    public String author;
    public String linkUrl;
}
