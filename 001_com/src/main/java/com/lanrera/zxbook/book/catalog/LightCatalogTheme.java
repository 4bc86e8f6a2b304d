/*
 * Light catalog theme: white background and red highlight, with colors resolved through
 * ResourceUtil on each call.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class LightCatalogTheme implements CatalogTheme {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor(R.color.white);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtil.getColor(R.color.text_color_red);
    }

    @Override
    public int getSubTextColor() {
        return ResourceUtil.getColor(R.color.text_color_black_40);
    }

    /**
     * Returns a drawable resource id, not a resolved color, unlike the color getters.
     */
    @Override
    public int getDialogBackgroundRes() {
        return R.drawable.reader_dialog_bg;
    }

    @Override
    public int getBookmarkIconRes() {
        return R.drawable.ic_bookmark_small;
    }
}
