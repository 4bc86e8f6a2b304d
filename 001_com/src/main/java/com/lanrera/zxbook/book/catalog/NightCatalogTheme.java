package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.AppResources.ColorRes2;
import com.lanrera.zxbook.AppResources.DrawableIds;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * Dark catalog style; the highlight colour is the same red the light style uses.
 */
public class NightCatalogTheme implements CatalogTheme {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor(ColorRes2.color_black_1a);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtil.getColor(ColorRes2.text_color_red);
    }

    @Override
    public int getSubTextColor() {
        return ResourceUtil.getColor(ColorRes2.color_white_40);    }

    @Override
    public int getDialogBackgroundRes() {
        return DrawableIds.reader_dialog_bg_night;
    }

    @Override
    public int getBookmarkIconRes() {
        return DrawableIds.ic_bookmark_small_night;
    }
}
