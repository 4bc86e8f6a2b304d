/*
 * Supplies the colors and drawable resource ids a catalog screen needs for one display theme.
 */
package com.lanrera.zxbook.book.catalog;

import android.support.annotation.DrawableRes;

public interface CatalogTheme {
    int getBackgroundColor();

    int getHighlightColor();

    @DrawableRes
    int getDialogBackgroundRes();

    int getBookmarkIconRes();

    int getSubTextColor();
}
