/*
 * Plain data for one bookstore category card: its name, type and link, the books and
 * sub-categories shown on it, and stat module info. The nested classes hold each book's and each
 * sub-category's fields.
 */
package com.lanrera.zxbook.book.bookstore.category;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.List;

public class BookCategoryItem implements ArchItem {
    public String linkUrl;
    public String type;
    public String name;

    public List<BookItem> bookItems;
    public List<SubCategory> subCategories;
    public StatModuleInfo stat;

    public static class SubCategory {

        public String name;
        public String subtitle;
        public String linkUrl;
    }

    public static class BookItem {
        public String name;
        public long bookId;
        public String coverUrl;
        public String author;
    }
}
