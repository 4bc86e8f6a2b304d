/*
 * Author suggestion that adds nothing to BookSuggestItem; both constructors delegate straight to
 * it, so only the type differs.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

public class AuthorSuggestItem extends BookSuggestItem {

    public AuthorSuggestItem(HomePageBean.ModuleBean.ItemsBean item) {
        super(item);
    }

    public AuthorSuggestItem(long bookId, String text, String keyword) {
        super(bookId, text, keyword);
    }
}
