/*
 * Wraps the list of category cards that one list row shows as a grid.
 */
package com.lanrera.zxbook.book.bookstore.category;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.List;

public class BookCategoryList implements ArchItem {
    public List<BookCategoryItem> categories;
}
