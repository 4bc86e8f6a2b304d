/*
 * Base for the concrete reader themes. Subclasses supply four colors (background, primary, menu
 * background, minor), and the final getters here derive accent, page number, clock and base text
 * colors from them, so those relations hold in every subclass. It also stores the ReaderMode
 * passed to attachMode and reports night mode as off unless overridden.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public abstract class ReaderTheme implements ReaderTheme2 {

    /**
     * Null until attachMode is called, which is why getMode is Nullable.
     */
    ReaderMode mode;

    @Override
    public boolean isNightModeEnabled() {
        return false;
    }

    @ColorInt
    protected abstract int resolveBgColor();

    @ColorInt
    protected abstract int resolvePrimaryColor();

    @ColorInt
    protected abstract int resolveMenuBgColor();

    @ColorInt
    protected abstract int resolveMinorColor();

    @ColorInt
    protected final int getTranslucent80Color() {
        // The four translucent variants put fixed alphas on the minor color: 204, 153, 102 and 51
        // of 255 give 80%, 60%, 40% and 20% opacity. For example, 0.6 × 255 = 153.
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 204);
    }

    @ColorInt
    protected final int getTranslucent60Color() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 153);
    }

    @ColorInt
    protected final int getTranslucent40Color() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 102);
    }

    @ColorInt
    protected final int getTranslucent20Color() {
        return ColorUtils.setAlphaComponent(resolveMinorColor(), 51);
    }

    @Override
    public final int getAccentColor() {
        return resolveBgColor();
    }

    @Override
    public int getAdBackgroundColor() {
        return resolveBgColor();
    }

    @Nullable
    @Override
    public ReaderMode getMode() {
        return mode;
    }

    @Override
    public void attachMode(ReaderMode mode) {
        this.mode = mode;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_book_cover);
    }

    @ColorInt
    @Override
    public final int getPageNumberColor() {
        return resolveMenuBgColor();
    }

    @Override
    public final int getClockColor() {
        return resolveMenuBgColor();
    }

    @Override
    public final int getBaseTextColor() {
        return resolvePrimaryColor();
    }

    @Override
    public int getAnnotationIcon() {
        return R.drawable.ic_reader_foot_add_booshelf;
    }

    @Override
    public int getProgressBarColor() {
        return ResourceUtil.getColor3(R.color.color_red_100);
    }

    @Override
    public int getScrollBarColor() {
        // Gives the primary color at alpha 204 (80%). Unlike the final getters, subclasses may
        // override it.
        return ColorUtils.setAlphaComponent(resolvePrimaryColor(), 204);
    }

    @Override
    public int getTipTextColor() {
        return resolvePrimaryColor();
    }
}
