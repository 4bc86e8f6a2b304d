/*
 * Declares every colour, drawable resource id, drawable and flag the reader UI reads from a theme,
 * plus the link back to the owning ReaderMode. Implementations answer the abstract getters. The
 * default methods at the end only forward to other getters, so each changes whenever its target
 * changes. Getters marked @ColorInt return packed ARGB ints, while those marked @DrawableRes
 * return resource ids that still have to be loaded.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

public interface ReaderTheme2 {

    int getContentTextColor();

    @ColorInt
    int getFaintTextColor();

    int getTipTextColor();

    @ColorInt
    int getLineColor();

    @ColorInt
    int getFaintLineColor();

    int getAccentColor();

    @ColorInt
    int getThemeColor();

    int getOverlayColor();

    @ColorInt
    int getBorderColor();

    int getClockColor();

    int getPageNumberColor();

    int getProgressBarColor();

    int getScrollBarColor();

    int getBaseTextColor();

    int getHighlightColor();

    int getHintTextColor();

    int getTitleTextColor();

    int getSettingsTextColor();

    int getSettingsIconColor();

    int getFirstLineColor();

    @ColorInt
    int getCatalogColor();

    @ColorInt
    int getSubtitleColor();

    @ColorInt
    int getHeaderColor();

    @ColorInt
    int getAnnotationColor();

    @ColorInt
    int getPopupTextColor();

    @ColorInt
    int getDisabledTextColor();

    @ColorInt
    int getChipColor();

    @ColorInt
    int getSliderColor();

    @ColorInt
    int getShadowColor();

    @ColorInt
    int getStrokeColor();

    @ColorInt
    int getButtonColor();

    @ColorInt
    int getIconColor();

    @ColorInt
    int getSelectedTextColor();

    int getSelectedIconColor();

    @DrawableRes
    int getPreVideoIconRes();

    @DrawableRes
    int getPreVideoArrowRes();

    @DrawableRes
    int getSceneBackgroundRes();    //场景背景图

    @DrawableRes
    int getDownloadIconRes();

    @DrawableRes
    int getCloseIconRes();

    /**
     * Defaults to the same drawable as getNextIconRes; a theme that needs a distinct previous icon
     * has to override this.
     */
    default int getPrevIconRes() {
        return getNextIconRes();
    }

    int getNextIconRes();

    int getSubtextColor();

    int getBatteryIconRes();

    @DrawableRes
    int getLockIconRes();

    @DrawableRes
    int getCoverBackgroundRes();

    @DrawableRes
    int getRecommendBackgroundRes();

    @DrawableRes
    int getFastScrollerRes();

    @DrawableRes
    int getThoughtCountRes();

    @DrawableRes
    int getCatalogSortBackgroundRes();

    @ColorInt
    int getIndicatorColor();

    @DrawableRes
    int getBookEndIconRes();

    @DrawableRes
    int getReadEndIconRes();

    Drawable getBackgroundDrawable();

    Drawable getBookmarkAddedDrawable();

    Drawable getBookmarkRemovedDrawable();

    Drawable getModeIconDrawable();

    Drawable getAddToShelfBackground();

    Drawable getDividerDrawable();

    Drawable getRadioSelectedDrawable ();

    int getSeekBarProgressRes ();

    @ColorInt
    int getCoverTintColor();

    @ColorInt
    int getCoverMaskColor();

    @ColorInt
    int getRecommendMaskColor();

    @ColorInt
    int getBookmarkSecondaryColor();

    int getMenuIconColor();

    int getMenuTextColor();

    int getSlideshowColor();

    int getAdBackgroundColor();

    String getModeDescription();

    int getMainThemeColor();

    @ColorInt
    int getCardBackgroundColor();

    Drawable getTextSettingBackground();

    Drawable getLeftShadowDrawable();

    Drawable getTopShadowDrawable();

    Drawable getPopupBackgroundDrawable ();

    void attachMode(ReaderMode readerMode);

    @Nullable
    ReaderMode getMode();

    boolean isLightTheme();

    boolean isNightModeEnabled();

    int getAnnotationIcon();

    // Plain names the painters and menus call, each the colour or art it is under this interface.
    default int getHeaderTextColor() {
        return getHeaderColor();
    }

    /**
     * Footer text and battery colour both forward to getPageNumberColor, so changing that one
     * getter recolours both.
     */
    default int getFooterTextColor() {
        return getPageNumberColor();
    }

    default int getBatteryColor() {
        return getPageNumberColor();
    }

    default int getBatteryDrawableRes() {
        return getBatteryIconRes();
    }

    default int getPianoDrawableRes() {
        return getAnnotationIcon();
    }

    default int getPianoTextColor() {
        return getAnnotationColor();
    }

    /**
     * Returns whatever getSubtextColor returns, unchanged.
     */
    default int getSecondaryColor() {
        return getSubtextColor();
    }

    default int getTextColor() {
        return getContentTextColor();
    }

    default Drawable getHorizontalShadow() {
        return getLeftShadowDrawable();
    }

    default Drawable getVerticalShadow() {
        return getTopShadowDrawable();
    }

    default int getGiftIconRes() {
        return getPreVideoIconRes();
    }

    default int getCopyrightTextColor() {
        return getHintTextColor();
    }

    /**
     * Forwards to getAccentColor, the same getter DayTheme uses for its cover tint.
     */
    default int getPurchaseBackgroundColor() {
        return getAccentColor();
    }

    /**
     * A scene resource id of zero means no scene image. DayTheme and NightTheme return 0, giving
     * false, while PinkSceneTheme returns a drawable id, giving true.
     */
    default boolean isCustomBackground() {
        return getSceneBackgroundRes() != 0;
    }

    default Drawable getFloatMenuBackground() {
        return getPopupBackgroundDrawable();
    }

    /**
     * Both this and getTopBarBackgroundColor forward to getCardBackgroundColor. They therefore
     * resolve to color_black_5 in DayTheme and color_black_20 in NightTheme.
     */
    default int getMenuBackgroundColor() {
        return getCardBackgroundColor();
    }

    default int getTopBarBackgroundColor() {
        return getCardBackgroundColor();
    }

    /**
     * Follows isLightTheme, so it is true for DayTheme and its subclasses and false for
     * NightTheme.
     */
    default boolean isStatusBarDarkFont() {
        return isLightTheme();
    }
}
