/*
 * Night catalog theme: dark background and a translucent white subtext color, with the same red
 * highlight as the light theme.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NightCatalogTheme implements CatalogTheme {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor(R.color.color_black_1a);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtil.getColor(R.color.text_color_red);
    }

    @Override
    public int getSubTextColor() {
        return ResourceUtil.getColor(R.color.color_white_40);    }

    /**
     * Dialog background and bookmark icon point to night drawable variants.
     */
    @Override
    public int getDialogBackgroundRes() {
        return R.drawable.reader_dialog_bg_night;
    }

    @Override
    public int getBookmarkIconRes() {
        return R.drawable.ic_bookmark_small_night;
    }
}
