/*
 * Supplies the reader's light palette. The four base colours come from day colour resources
 * through resolveBgColor, resolveMenuBgColor, resolvePrimaryColor and resolveMinorColor. The other
 * getters either read a fixed resource or forward to those resolvers or to inherited translucency
 * helpers. GreenTheme, PinkTheme and YellowTheme extend it and mostly override only the resolvers.
 * As a result, getters that call a resolver pick up the subclass colour, while getters that read a
 * fixed resource stay the same for every day-family theme. The two shadow drawables are built on
 * first request and then reused by the same instance.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class DayTheme extends ReaderTheme {

    /**
     * Cache for getLeftShadowDrawable; it stays null until the first call. Its sibling
     * verticalShadow does the same for getTopShadowDrawable. Both are package-private instance
     * fields, so each theme object, including each subclass instance, keeps its own pair.
     */
    Drawable horizontalShadow;
    Drawable verticalShadow;

    /**
     * Package-private, so instances are made only from this package. ReaderMode creates exactly
     * one per constant, and that object lives as long as the enum.
     */
    DayTheme() {
    }

    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_day);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_day);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_day);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_day);
    }

    @Override
    public int getMenuIconColor() {
        return ResourceUtil.getColor3(R.color.color_black_33);
    }

    /**
     * Forwards to the inherited getBaseTextColor, where NightTheme reads a fixed white_40 resource
     * instead.
     */
    @Override
    public int getMenuTextColor() {
        return getBaseTextColor();
    }

    @Override
    public int getOverlayColor() {
        return ResourceUtil.getColor3(R.color.color_black_40);
    }

    /**
     * This getter and the selected-icon, first-line, popup, disabled, border, chip, stroke and
     * header getters all route to getTranslucent40Color. Changing that helper shifts all of them
     * together for every day-family theme.
     */
    @Override
    public int getBookmarkSecondaryColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getSelectedIconColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getSlideshowColor() {
        return ResourceUtil.getColor3(R.color.color_black_40);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.reader_ic_battery_light;
    }

    @Override
    public int getFaintTextColor() {
        return ResourceUtil.getColor3(R.color.color_black_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.ic_reader_menu_download;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.ic_close;
    }

    /**
     * Declared final, so GreenTheme, PinkTheme, YellowTheme and PinkSceneTheme cannot change it;
     * every day-family theme shows content text in color_black.
     */
    @Override
    public final int getContentTextColor() {
        return ResourceUtil.getColor3(R.color.color_black);
    }

    @Override
    public Drawable getTextSettingBackground() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_setting_txt);
    }

    @Override
    public int getSettingsTextColor() {
        return getTranslucent80Color();
    }

    @Override
    public int getSettingsIconColor() {
        return getTranslucent60Color();
    }

    @Override
    public int getFirstLineColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getHintTextColor() {
        return getTranslucent20Color();
    }

    /**
     * Calls resolvePrimaryColor directly rather than a fixed resource. GreenTheme therefore
     * returns reader_primary_green here without overriding this method, and the title and
     * selected-text getters behave the same way.
     */
    @Override
    public int getHighlightColor() {
        return resolvePrimaryColor();
    }

    @Override
    public int getTitleTextColor() {
        return resolvePrimaryColor();
    }

    @Override
    public int getAnnotationColor() {
        return getTranslucent80Color();
    }

    @Override
    public int getPopupTextColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getDisabledTextColor() {
        return getTranslucent40Color();
    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_divider_dash_line);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtil.getColor3(R.color.theme_color);
    }

    @Override
    public int getLineColor() {
        return ResourceUtil.getColor3(R.color.color_black_10);
    }

    @Override
    public int getFaintLineColor() {
        return ResourceUtil.getColor3(R.color.color_black_5);
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.reader_seek_bar_progress_drawable_day;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.ic_next;
    }

    @Override
    public int getSubtextColor() {
        return R.drawable.ic_reader_menu_setting_follow;
    }

    /**
     * Forwards to the inherited getAccentColor; ReaderTheme2.getPurchaseBackgroundColor forwards
     * to the same getter, so the two match in day-family themes.
     */
    @Override
    public int getCoverTintColor() {
        return getAccentColor();
    }

    @Override
    public Drawable getLeftShadowDrawable() {
        // The drawable is created only while the field is null, so every later call hands back the
        // same object. Bounds or alpha set by one caller are seen by every other caller of this
        // theme.
        if (horizontalShadow == null) {
            // Android colour ints are ARGB, so the gradient runs from black at alpha 0x38 on the
            // left edge to alpha 0 on the right. The cast is needed because the field is typed
            // Drawable, while setGradientType belongs to GradientDrawable.
            horizontalShadow = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Dithering spreads the gradient's small alpha range over pixels to reduce visible
            // banding.
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    @Override
    public Drawable getTopShadowDrawable() {
        // Same colours and caching as the left shadow, but oriented top to bottom and held in its
        // own field, so the two orientations never share an object.
        if (verticalShadow == null) {
            verticalShadow = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    /**
     * Uses the night-named icon, and getModeDescription the night-named string. NightTheme does
     * the reverse with the day-named resources, so the pair is crossed.
     */
    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_reader_menu_night);
    }

    @Override
    public String getModeDescription() {
        return ResourceUtil.getString(R.string.reader_menu_mode_desc_night);
    }

    /**
     * Final, so every day-family theme returns main_theme_color unchanged; NightTheme instead
     * stamps alpha 153 onto the same resource.
     */
    @Override
    public final int getMainThemeColor() {

        return ResourceUtil.getColor3(R.color.main_theme_color);
    }

    @Override
    public int getCardBackgroundColor() {
        return ResourceUtil.getColor3(R.color.color_black_5);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.bg_thought_count;
    }

    /**
     * Chains through getFirstLineColor to getTranslucent40Color; overriding getFirstLineColor in a
     * subclass would move the indicator colour with it.
     */
    @Override
    public int getIndicatorColor() {
        return getFirstLineColor();
    }

    @Override
    public int getSelectedTextColor() {
        return resolvePrimaryColor();
    }

    @Override
    public int getBorderColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getSliderColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getChipColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getIconColor() {
        return getTranslucent60Color();
    }

    @Override
    public int getShadowColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getButtonColor() {
        return getTranslucent20Color();
    }

    @Override
    public int getStrokeColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getCatalogColor() {
        return ResourceUtil.getColor3(R.color.color_white_100);
    }

    @Override
    public int getSubtitleColor() {
        return getTranslucent60Color();
    }

    @Override
    public int getHeaderColor() {
        return getTranslucent40Color();
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.ic_reader_pre_video_arrow_day;
    }

    /**
     * Returns the page background from resolveBgColor. PinkSceneTheme, which does not override
     * that resolver, therefore gets PinkTheme's reader_bg_pink here.
     */
    @Override
    public int getCoverMaskColor() {
        return resolveBgColor();
    }

    @Override
    public @DrawableRes
    int getLockIconRes() {
        return R.drawable.ic_lock;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.ic_fastscroller;
    }

    @Override
    public int getCatalogSortBackgroundRes() {
        return R.drawable.bg_btn_catalog_sort;
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.cover_bg_day;
    }

    @Override
    public int getRecommendMaskColor() {
        return ResourceUtil.getColor3(android.R.color.transparent);
    }

    @Override
    public int getRecommendBackgroundRes() {
        return R.drawable.bg_reader_recommend_to_shelf;
    }

    @Override
    public int getBookEndIconRes() {
        return R.drawable.ic_book_end;
    }

    @Override
    public int getReadEndIconRes() {
        return R.drawable.ic_read_end;
    }

    /**
     * Final, so all day-family themes share the day radio-selected drawable.
     */
    @Override
    public final Drawable getRadioSelectedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_setting_radio_sel_day);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_day);
    }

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
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_add_to_bookshelf_day);
    }

    /**
     * Zero means no scene image, so ReaderTheme2.isCustomBackground is false here and in every
     * subclass that keeps this override; PinkSceneTheme replaces it.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }

    /**
     * True here, so ReaderTheme2.isStatusBarDarkFont also returns true for DayTheme and every
     * subclass shown.
     */
    @Override
    public boolean isLightTheme() {
        return true;
    }
}
