package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.AppResources.ColorRes2;
import com.lanrera.zxbook.AppResources.DrawableIds;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * Light catalog style; ReaderThemeCatalogTheme extends it and overrides only the background.
 */
public class LightCatalogTheme implements CatalogTheme {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor(ColorRes2.white);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtil.getColor(ColorRes2.text_color_red);
    }

    @Override
    public int getSubTextColor() {
        return ResourceUtil.getColor(ColorRes2.text_color_black_40);
    }

    @Override
    public int getDialogBackgroundRes() {
        // The dialog background and bookmark icon both have night counterparts in
        // NightCatalogTheme.
        return DrawableIds.reader_dialog_bg;
    }

    @Override
    public int getBookmarkIconRes() {
        return DrawableIds.ic_bookmark_small;
    }
}
