/*
 * Supplies the reader's dark palette. It extends ReaderTheme directly rather than DayTheme, so it
 * overrides most of the same getters itself, reading white-based resources where DayTheme reads
 * black-based ones. Many text and icon tints are derived at call time by stamping a fixed alpha
 * onto the night primary or minor colour with ColorUtils.setAlphaComponent. The shadows are built
 * lazily and cached per instance, as in DayTheme.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NightTheme extends ReaderTheme {
    /**
     * Lazily filled by getLeftShadowDrawable and getTopShadowDrawable, one cached drawable per
     * orientation for this instance.
     */
    Drawable horizontalShadow;
    Drawable verticalShadow;

    NightTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_night);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_night);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_night);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_night);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.reader_ic_battery_dark;
    }

    @Override
    public int getFaintTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_10);
    }

    /**
     * setAlphaComponent keeps the RGB bits and replaces the alpha byte with 0x66, which is 102 of
     * 255 or about 40 percent. For example, a primary of 0xFF3366CC would come back as 0x663366CC.
     * getSelectedIconColor applies the same stamp.
     */
    @Override
    public int getBookmarkSecondaryColor() {
        return ColorUtils.setAlphaComponent(resolvePrimaryColor(), 0x66);
    }

    /**
     * A fixed white_40 resource here, whereas DayTheme forwards to getBaseTextColor.
     */
    @Override
    public int getMenuTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getSelectedIconColor() {
        return ColorUtils.setAlphaComponent(resolvePrimaryColor(), 0x66);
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
    public int getSlideshowColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.ic_download_dark;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.ic_close_dark;
    }

    @Override
    public int getHighlightColor() {
        return resolvePrimaryColor();
    }

    /**
     * Reads the color_black resource, whereas DayTheme returns the primary colour for titles.
     */
    @Override
    public int getTitleTextColor() {
        return ResourceUtil.getColor3(R.color.color_black);
    }

    /**
     * The minor colour at alpha 0x66 (about 40 percent) for settings text and at 0x33 (51 of 255,
     * about 20 percent) for settings icons. A minor of 0xFFAABBCC, for example, yields 0x66AABBCC
     * and 0x33AABBCC.
     */
    @Override
    public int getSettingsTextColor() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 0x66);
    }

    @Override
    public int getSettingsIconColor() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 0x33);
    }

    /**
     * Same 0x66 and 0x33 pair as the settings getters, applied to first-line text and hint text
     * respectively.
     */
    @Override
    public int getFirstLineColor() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 0x66);
    }

    @Override
    public int getHintTextColor() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 0x33);
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.reader_seek_bar_progress_drawable_night;
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.ic_next_night;
    }

    @Override
    public int getSubtextColor() {
        return R.drawable.reader_ic_checkbox_default_night;
    }

    @Override
    public int getAnnotationColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getPopupTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getDisabledTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_divider_dash_line_dark);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtil.getColor3(R.color.theme_color);
    }

    @Override
    public int getLineColor() {
        return ResourceUtil.getColor3(R.color.color_white_10);
    }

    @Override
    public int getFaintLineColor() {
        return ResourceUtil.getColor3(R.color.color_white_5);
    }

    /**
     * Reads a dedicated purchase tint resource instead of forwarding to getAccentColor as DayTheme
     * does.
     */
    @Override
    public int getCoverTintColor() {
        return ResourceUtil.getColor3(R.color.purchase_cover_tint_dark);
    }

    @Override
    public Drawable getLeftShadowDrawable() {
        // Built once while the field is null, then the same object is returned on every call, as
        // in DayTheme.
        if (horizontalShadow == null) {
            // ARGB white at alpha 0x19 (25 of 255, about 10 percent) fading to fully transparent.
            // Unlike DayTheme's black-to-clear shadow, this edge is lighter than the page.
            horizontalShadow = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    @Override
    public Drawable getTopShadowDrawable() {
        if (verticalShadow == null) {
            verticalShadow = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    @Override
    public Drawable getTextSettingBackground() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_setting_txt_night);
    }

    @Override
    public int getContentTextColor() {
        return ResourceUtil.getColor3(R.color.color_white_100);
    }

    @Override
    public int getMainThemeColor() {
        // Alpha 153 is 0x99, about 60 percent. If main_theme_color were 0xFFE0A020, this would
        // return 0x99E0A020.
        return ColorUtils.setAlphaComponent(ResourceUtil.getColor3(R.color.main_theme_color), 153);
    }

    @Override
    public int getCardBackgroundColor() {
        return ResourceUtil.getColor3(R.color.color_black_20);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.bg_thought_count_dark;
    }

    /**
     * Uses getTranslucent20Color directly, whereas DayTheme derives the indicator from its
     * first-line colour.
     */
    @Override
    public int getIndicatorColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getSelectedTextColor() {
        return resolvePrimaryColor();
    }

    @Override
    public int getBorderColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getSliderColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getChipColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public int getIconColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getShadowColor() {
        return ResourceUtil.getColor3(R.color.color_white_5);
    }

    @Override
    public int getButtonColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public int getStrokeColor() {
        return ResourceUtil.getColor3(R.color.color_white_20);
    }

    @Override
    public int getCatalogColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getSubtitleColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    @Override
    public int getHeaderColor() {
        return ResourceUtil.getColor3(R.color.color_white_40);
    }

    /**
     * Same pre-video icon as DayTheme; only the arrow resource below differs between day and
     * night.
     */
    @Override
    public int getPreVideoIconRes() {
        return R.drawable.ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.ic_reader_pre_video_arrow_night;
    }

    /**
     * A fixed color_black_1a resource, whereas DayTheme masks covers with the page background
     * colour.
     */
    @Override
    public int getCoverMaskColor() {
        return ResourceUtil.getColor3(R.color.color_black_1a);
    }

    @Override
    public @DrawableRes
    int getLockIconRes() {
        return R.drawable.ic_lock_dark;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.ic_fastscroller_night;
    }

    @Override
    public int getCatalogSortBackgroundRes() {
        return R.drawable.bg_btn_catalog_sort_night;
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.cover_bg_night;
    }

    @Override
    public int getRecommendMaskColor() {
        return ResourceUtil.getColor3(R.color.color_black_66_20);
    }

    @Override
    public int getRecommendBackgroundRes() {
        return R.drawable.bg_reader_recommend_to_shelf_night;
    }

    @Override
    public int getBookEndIconRes() {
        return R.drawable.ic_book_end_night;
    }

    @Override
    public int getReadEndIconRes() {
        return R.drawable.ic_read_end_night;
    }


    @Override
    public Drawable getRadioSelectedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_setting_radio_sel_night);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_night);
    }

    /**
     * The same bookmark added and removed resources as DayTheme.
     */
    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_added);
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_removed);
    }

    @Override
    public Drawable getAddToShelfBackground() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_add_to_bookshelf_night);
    }

    /**
     * Day-named string and icon, the crossed counterpart of DayTheme's night-named ones.
     */
    @Override
    public String getModeDescription() {
        return ResourceUtil.getString(R.string.reader_menu_mode_desc_day);
    }

    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_reader_menu_day);
    }

    /**
     * Zero, so isCustomBackground reports false for this theme.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }

    /**
     * False, so ReaderTheme2.isStatusBarDarkFont also returns false here.
     */
    @Override
    public boolean isLightTheme() {
        return false;
    }

}
