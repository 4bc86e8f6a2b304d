/*
 * Green day-family theme. It overrides only DayTheme's four resolver colours and the popup
 * background. Inherited getters that call a resolver therefore turn green, while fixed-resource
 * getters, including DayTheme's light battery icon, stay unchanged.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class GreenTheme extends DayTheme {
    GreenTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_green);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_green);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_green);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_green);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_green);
    }
}
