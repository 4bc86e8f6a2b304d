/*
 * List item wrapping a local BookFile, held by reference.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.local.BookFile;

public class LocalBookHolderItem extends BaseItem {
    public LocalBookHolderItem(BookFile item){
        localBook = item;
    }
    public BookFile localBook;
}
