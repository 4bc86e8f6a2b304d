/*
 * Pink day-family theme. It replaces DayTheme's four resolver colours with pink resources, so
 * inherited getters that call a resolver return pink. It also swaps in the dark battery icon and a
 * pink popup background; everything else, including isLightTheme, comes from DayTheme.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PinkTheme extends DayTheme {

    PinkTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_pink);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_pink);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_pink);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_pink);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.reader_ic_battery_dark;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_pink);
    }
}
