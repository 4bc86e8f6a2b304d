/*
 * Yellow day-family theme. It swaps DayTheme's four resolver colours for yellow resources, which
 * inherited getters such as getHighlightColor and getCoverMaskColor then return. It also replaces
 * the battery icon with the dark variant and the popup background with a yellow one; all other
 * values are DayTheme's.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class YellowTheme extends DayTheme {
    YellowTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_yellow);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_yellow);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_yellow);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_yellow);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.reader_ic_battery_dark;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_yellow);
    }
}
