/*
 * Pins ActionItem to home-page item params, the row type that the history list's holder binds.
 */
package com.lanrera.zxbook.book.history;

import com.lanrera.zxbook.book.homepage.HomePageItem;

public class BookActionItem extends ActionItem<HomePageItem.HomePageItemParams> {
    public BookActionItem(HomePageItem.HomePageItemParams item) {
        super(item);
    }
}
