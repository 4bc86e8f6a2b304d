/*
 * Exact-match book suggestion whose keyword, bookId and coverUrl are inherited fields. It does not
 * extend HighlightTextItem, so getSpannedText calls that class's static helper directly to
 * highlight the query inside keyword.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

public class ExactBookSuggestItem extends SearchItemBase implements ArchItem {
    public ExactBookSuggestItem() {
    }

    public ExactBookSuggestItem(String keyword, long bookId, String coverUrl, String query) {
        this.keyword = keyword;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.query = query;
    }

    public String query;

    public CharSequence getSpannedText() {
        return HighlightTextItem.highlightKeyword(keyword, query);
    }
}
