/*
 * Holds one search-suggestion record and turns it into the list item that the suggestion view
 * holders draw. getItem chooses the item class from the dataType string and passes the user's
 * query along, so the item can highlight the query inside its text. It also attaches a
 * StatItemInfo carrying the module, the list position and the dataType, which the holders expose
 * each time they bind.
 */
package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.book.search.items.AuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.BookSuggestItem;
import com.lanrera.zxbook.book.search.items.ExactBookSuggestItem;
import com.lanrera.zxbook.book.search.items.WordSuggestItem;

@ServiceBean
public class HotwordBean {
    /**
     * The four dataType values that getItem recognises; any other string produces no item.
     */
    public static final String TYPE_SUGGEST_AUTHOR = "suggest_author";
    public static final String TYPE_EXACT_SUGGEST_AUTHOR = "exact_suggest_author";
    public static final String TYPE_EXACT_SUGGEST_BOOK = "exact_suggest_book";
    public static final String TYPE_SUGGEST = "suggest";

    public HotwordBean() {
    }

    public int id;
    public String keyword;
    public String subtitle;
    public String dataType;
    public String coverUrl;
    public String author;

    /**
     * Carried into every item type; only the exact-book branch also puts it into the stat record.
     */
    public long bookId;

    /**
     * Returns null when dataType is null or unrecognised, so callers must skip null results before
     * adding them to a list.
     */
    public ArchItem getItem(String query, StatModuleInfo moduleInfo, int position) {
        if (dataType == null) {
            return null;
        }

        ArchItem archItem = null;
        switch (dataType) {
            // Exact author matches are built as a plain BookSuggestItem, not an AuthorSuggestItem,
            // so they render through the holder typed for BookSuggestItem. The author becomes the
            // displayed text and the query becomes the highlight keyword.
            case TYPE_EXACT_SUGGEST_AUTHOR: {
                BookSuggestItem item = new BookSuggestItem(bookId, author, query);
                item.setItemInfo(new StatItemInfo(moduleInfo, 0L, item.text, position, dataType));
                archItem = item;
                break;
            }
            case TYPE_EXACT_SUGGEST_BOOK: {
                ExactBookSuggestItem item = new ExactBookSuggestItem(keyword, bookId, coverUrl, query);
                // ExactBookSuggestItem has no setItemInfo, so the stat goes into its stat field.
                // Only this branch records the real bookId; the others pass 0L.
                item.stat = new StatItemInfo(moduleInfo, item.bookId, item.keyword, position, dataType);
                archItem = item;
                break;
            }
            case TYPE_SUGGEST: {
                // The bean's keyword becomes the displayed text and the query becomes the
                // highlight target.
                WordSuggestItem item = new WordSuggestItem(keyword, query);
                item.setItemInfo(new StatItemInfo(moduleInfo, 0L, item.text, position, dataType));
                archItem = item;
                break;
            }
            case TYPE_SUGGEST_AUTHOR: {
                AuthorSuggestItem item = new AuthorSuggestItem(bookId, author, query);
                item.setItemInfo(new StatItemInfo(moduleInfo, 0L, item.text, position, dataType));
                archItem = item;
                break;
            }
        }
        return archItem;
    }
}
