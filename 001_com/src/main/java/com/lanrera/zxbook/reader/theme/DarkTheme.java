/*
 * Dark reading theme built on DayTheme. It supplies dark base colors plus its own overlay, icon,
 * cover, battery and popup resources. Header, next icon, annotation, popup text, disabled text,
 * thought count, indicator and divider lookups are forwarded to the theme of ReaderMode.NIGHT, so
 * they match night mode exactly.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class DarkTheme extends DayTheme {
    DarkTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_dark);
    }
    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_dark);
    }
    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_dark);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_dark);
    }

    @Override
    public int getMenuIconColor() {
        return ResourceUtil.getColor3(R.color.color_black_66);
    }

    @Override
    public int getOverlayColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public int getBookmarkSecondaryColor() {
        // Alpha 102 of 255 is 40% opacity. For example, an opaque primary 0xFF333333 becomes
        // 0x66333333, with the same RGB and a new alpha.
        return ColorUtils.setAlphaComponent(resolvePrimaryColor(), 102);
    }

    @Override
    public int getSelectedIconColor() {
        // This is the same 40% primary as the bookmark secondary color, recomputed on each call.
        return ColorUtils.setAlphaComponent(resolvePrimaryColor(), 102);
    }

    @Override
    public int getSlideshowColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    /**
     * Uses a dark-specific battery icon rather than the night theme's.
     */
    @Override
    public int getBatteryIconRes() {
        return R.drawable.reader_ic_battery_dark;
    }


    @Override
    public int getFaintTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_10);
    }


    @Override
    public int getHeaderColor() {
        // The night theme is looked up on each call, so whatever theme ReaderMode.NIGHT holds at
        // that moment gives the answer.
        return ReaderMode.NIGHT.getTheme().getHeaderColor();
    }

    @Override
    public int getNextIconRes() {
        return ReaderMode.NIGHT.getTheme().getNextIconRes();
    }

    @Override
    public int getPreVideoIconRes() {
        // Uses the plain pre-video icon, while the arrow below uses the night variant.
        return R.drawable.ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.ic_reader_pre_video_arrow_night;
    }

    @Override
    public int getCoverMaskColor() {
        return ResourceUtil.getColor3(R.color.color_black_1a);
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.cover_bg_night;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_dark);
    }

    @Override
    public int getAnnotationColor() {
        return ReaderMode.NIGHT.getTheme().getAnnotationColor();
    }

    @Override
    public int getPopupTextColor() {
        return ReaderMode.NIGHT.getTheme().getPopupTextColor();
    }

    @Override
    public int getDisabledTextColor() {
        return ReaderMode.NIGHT.getTheme().getDisabledTextColor();
    }

    @Override
    public int getThoughtCountRes() {
        return ReaderMode.NIGHT.getTheme().getThoughtCountRes();
    }

    @Override
    public int getIndicatorColor() {
        return ReaderMode.NIGHT.getTheme().getIndicatorColor();
    }

    @Override
    public Drawable getDividerDrawable() {
        return ReaderMode.NIGHT.getTheme().getDividerDrawable();
    }
}
