/*
 * List item that copies a home-page bean's author, book id and description at construction, so it
 * keeps those values even if the bean's fields are reassigned later.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;

public class BookInfoItem extends BaseItem {
    public BookInfoItem(HomePageBean.ModuleBean.ItemsBean item) {
        this.author = item.author;
        this.bookId = item.bookId;
        this.desc = item.desc;
    }

    public String author;
    public long bookId;
    public String desc;
}
