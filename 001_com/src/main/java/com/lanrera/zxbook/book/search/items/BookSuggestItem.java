/*
 * Suggestion row for a book or author: the bookId identifies the target and text is shown with the
 * keyword highlighted.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

public class BookSuggestItem extends HighlightTextItem {

    /**
     * keyword stays null here, and highlightKeyword calls indexOf on it, so keyword must be set
     * before getSpannedText runs.
     */
    public BookSuggestItem(HomePageBean.ModuleBean.ItemsBean item) {
        this.bookId = item.bookId;
        this.text = item.name;
    }

    public BookSuggestItem(long bookId, String text, String keyword) {
        this.bookId = bookId;
        this.text = text;
        this.keyword = keyword;
    }

    public long bookId;
}
