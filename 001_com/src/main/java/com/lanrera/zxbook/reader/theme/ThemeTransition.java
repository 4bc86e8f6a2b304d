/*
 * Acts as a temporary reader theme that animates a switch between two modes. start records the
 * outgoing and incoming themes and begins a chain of main-thread frames. Each frame turns elapsed
 * time into a 0–1 progress and sets ReaderMode.ANIM on ReadingConfig. Once more than 300 ms have
 * passed, it sets the mode whose theme is the target. During the animation most color getters
 * blend the two themes by progress, while drawables, resource ids and mode information come from
 * the target theme at once.
 */
package com.lanrera.zxbook.reader.theme;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * 主题切换渐变动画
 *
 */
public class ThemeTransition implements ReaderTheme2 {
    /**
     * This static main-looper handler is shared by all instances, so every frame and the final
     * theme switch run on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One evaluator is reused by every blended getter. ArgbEvaluator blends the alpha, red, green
     * and blue channels by the given fraction.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not disturb the animation
     * timing.
     */
    private long startTime;
    /**
     * Fraction of the 300 ms animation, starting at 0, that every blended getter reads.
     */
    private float progress;
    private ReaderTheme2 fromTheme;
    /**
     * Public target theme. At the end of the animation it is matched by identity against each
     * ReaderMode's theme.
     */
    public ReaderTheme2 toTheme;

    private ReaderMode fromMode;
    /**
     * Public target mode, which getMode reports while the animation runs.
     */
    public ReaderMode toMode;
    ReaderMode mode;

    /**
     * Must run before any getter, because the getters dereference fromTheme and toTheme, which
     * stay null until this call. progress is reset to 0, so the first frame shows the outgoing
     * colors.
     */
    public void start(ReaderMode from, ReaderMode to) {
        fromMode = from;
        toMode = to;
        // The themes are captured from the modes once here. Swapping a mode's theme afterwards
        // does not change this transition.
        fromTheme = fromMode.getTheme();
        toTheme = toMode.getTheme();

        progress = 0;
        startTime = SystemClock.elapsedRealtime();
        scheduleFrame();
    }

    private void scheduleFrame() {
        // Each frame reposts itself with no delay, so frames run as fast as the main queue drains
        // them, not at a fixed interval.
        handler.post(() -> {
            long now = SystemClock.elapsedRealtime();
            float t = now - startTime;
            // The test is strictly greater than 300. A frame landing at exactly 300 ms therefore
            // sets progress to 1.0 and schedules one more frame before the switch.
            if (t > 300) {
                ReaderMode targetMode = null;
                // The target is found by comparing theme instances with ==, not by using toMode.
                // If no mode's theme is that exact instance, DAY is applied instead.
                for (ReaderMode mode : ReaderMode.values()) {
                    if (mode.getTheme() == toTheme) {
                        targetMode = mode;
                        break;
                    }
                }
                if (targetMode == null) {
                    targetMode = ReaderMode.DAY;
                }
                // Setting the real mode and returning without reposting ends the frame chain.
                ReadingConfig.getInstance().setTheme(targetMode);
                return;
            }
            // Worked example: 150 ms after start, t = 150, so progress = 0.5 and each blended
            // color sits halfway between the two themes.
            progress = t / 300f;
            // Runs after progress is updated, so anything that reads this theme during the call
            // already sees the new fraction.
            ReadingConfig.getInstance().setTheme(ReaderMode.ANIM);
            scheduleFrame();
        });
    }

    @Override
    public int getAccentColor() {
        // Color getters like this one blend fromTheme's and toTheme's values by progress, and the
        // cast unboxes the Integer that evaluate returns. At progress 0.25, each channel lies a
        // quarter of the way from the old value to the new.
        return (int) evaluator.evaluate(progress, fromTheme.getAccentColor(), toTheme.getAccentColor());
    }

    @Override
    public int getAdBackgroundColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getAdBackgroundColor(), toTheme.getAdBackgroundColor());
    }

    @Override
    public int getSceneBackgroundRes() {
        // Resource ids and drawables are not blended: getters like this one return the target
        // theme's value from the first frame.
        return toTheme.getSceneBackgroundRes();
    }

    @Override
    public int getBaseTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getBaseTextColor(), toTheme.getBaseTextColor());
    }

    @Override
    public int getBatteryIconRes() {
        return toTheme.getBatteryIconRes();
    }

    @Override
    public int getFaintTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getFaintTextColor(), toTheme.getFaintTextColor());
    }

    @Override
    public int getClockColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getClockColor(), toTheme.getClockColor());
    }

    @Override
    public int getPageNumberColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getPageNumberColor(), toTheme.getPageNumberColor());
    }

    @Override
    public int getBookmarkSecondaryColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getBookmarkSecondaryColor(), toTheme.getBookmarkSecondaryColor());
    }

    @Override
    public int getMenuTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getMenuTextColor(), toTheme.getMenuTextColor());
    }

    @Override
    public int getSelectedIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSelectedIconColor(), toTheme.getSelectedIconColor());
    }

    @Override
    public int getMenuIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getMenuIconColor(), toTheme.getMenuIconColor());
    }

    @Override
    public int getOverlayColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getOverlayColor(), toTheme.getOverlayColor());
    }

    @Override
    public int getSlideshowColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSlideshowColor(), toTheme.getSlideshowColor());
    }

    @Override
    public int getDownloadIconRes() {
        return toTheme.getDownloadIconRes();
    }

    @Override
    public int getCloseIconRes() {
        return toTheme.getCloseIconRes();
    }

    @Override
    public int getScrollBarColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getScrollBarColor(), toTheme.getScrollBarColor());
    }

    @Override
    public int getSettingsTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSettingsTextColor(), toTheme.getSettingsTextColor());
    }

    @Override
    public int getSettingsIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSettingsIconColor(), toTheme.getSettingsIconColor());
    }

    @Override
    public int getFirstLineColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getFirstLineColor(), toTheme.getFirstLineColor());
    }

    @Override
    public int getHintTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getHintTextColor(), toTheme.getHintTextColor());
    }

    @Override
    public int getSeekBarProgressRes() {
        return toTheme.getSeekBarProgressRes();
    }


    @Override
    public int getNextIconRes() {
        return toTheme.getNextIconRes();
    }

    @Override
    public int getSubtextColor() {
        // The subtext color is not blended and jumps to the target value at once, unlike most
        // color getters.
        return toTheme.getSubtextColor();
    }

    @Override
    public int getHighlightColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getHighlightColor(), toTheme.getHighlightColor());
    }

    @Override
    public int getTitleTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getTitleTextColor(), toTheme.getTitleTextColor());
    }

    @Override
    public int getContentTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getContentTextColor(), toTheme.getContentTextColor());
    }

    @Override
    public Drawable getRadioSelectedDrawable() {
        return toTheme.getRadioSelectedDrawable();
    }

    @Override
    public Drawable getTextSettingBackground() {
        return toTheme.getTextSettingBackground();
    }

    @Override
    public int getAnnotationColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getAnnotationColor(), toTheme.getAnnotationColor());
    }

    @Override
    public int getPopupTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getPopupTextColor(), toTheme.getPopupTextColor());
    }

    @Override
    public int getDisabledTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getDisabledTextColor(), toTheme.getDisabledTextColor());
    }

    @Override
    public Drawable getDividerDrawable() {
        return toTheme.getDividerDrawable();
    }

    @Override
    public int getThemeColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getThemeColor(), toTheme.getThemeColor());
    }

    @Override
    public int getLineColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getLineColor(), toTheme.getLineColor());
    }

    @Override
    public int getFaintLineColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getFaintLineColor(), toTheme.getFaintLineColor());
    }

    @Override
    public boolean isLightTheme() {
        // Reports not light for the whole transition, whatever the two themes report.
        return false;
    }

    @Override
    public int getSecondaryColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSecondaryColor(), toTheme.getSecondaryColor());
    }

    @Override
    public Drawable getLeftShadowDrawable() {
        return toTheme.getLeftShadowDrawable();
    }

    @Override
    public Drawable getTopShadowDrawable() {
        return toTheme.getTopShadowDrawable();
    }

    @Override
    public int getTipTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getTipTextColor(), toTheme.getTipTextColor());
    }

    @Override
    public int getMainThemeColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getMainThemeColor(), toTheme.getMainThemeColor());
    }

    @Override
    public int getCardBackgroundColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCardBackgroundColor(), toTheme.getCardBackgroundColor());
    }

    @Override
    public int getThoughtCountRes() {
        return toTheme.getThoughtCountRes();
    }

    @Override
    public int getIndicatorColor() {
        // The indicator color is also taken from the target theme without blending.
        return toTheme.getIndicatorColor();
    }

    @Override
    public int getSelectedTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSelectedTextColor(), toTheme.getSelectedTextColor());
    }

    @Override
    public int getBorderColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getBorderColor(), toTheme.getBorderColor());
    }

    @Override
    public int getSliderColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSliderColor(), toTheme.getSliderColor());
    }

    @Override
    public int getChipColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getChipColor(), toTheme.getChipColor());
    }

    @Override
    public int getIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getIconColor(), toTheme.getIconColor());
    }

    @Override
    public int getShadowColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getShadowColor(), toTheme.getShadowColor());
    }

    @Override
    public int getButtonColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getButtonColor(), toTheme.getButtonColor());
    }

    @Override
    public int getStrokeColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getStrokeColor(), toTheme.getStrokeColor());
    }

    @Override
    public int getCatalogColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCatalogColor(), toTheme.getCatalogColor());
    }

    @Override
    public int getSubtitleColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSubtitleColor(), toTheme.getSubtitleColor());
    }

    @Override
    public int getHeaderColor() {
        // This one blends, and when DarkTheme is on either side its value is the night theme's
        // header color.
        return (int) evaluator.evaluate(progress, fromTheme.getHeaderColor(), toTheme.getHeaderColor());
    }

    @Override
    public int getPreVideoIconRes() {
        return toTheme.getPreVideoIconRes();
    }

    @Override
    public int getPreVideoArrowRes() {
        return toTheme.getPreVideoArrowRes();
    }

    @Override
    public int getCoverTintColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCoverTintColor(), toTheme.getCoverTintColor());
    }

    @Override
    public int getCoverMaskColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCoverMaskColor(), toTheme.getCoverMaskColor());
    }

    @Override
    public int getLockIconRes() {
        return toTheme.getLockIconRes();
    }

    @Override
    public int getFastScrollerRes() {
        return toTheme.getFastScrollerRes();
    }

    @Override
    public int getCatalogSortBackgroundRes() {
        return toTheme.getCatalogSortBackgroundRes();
    }

    @Override
    public int getCoverBackgroundRes() {
        return toTheme.getCoverBackgroundRes();
    }

    @Override
    public int getRecommendMaskColor() {
        // The recommend mask color blends, while the recommend background resource below switches
        // at once.
        return (int) evaluator.evaluate(progress, fromTheme.getRecommendMaskColor(), toTheme.getRecommendMaskColor());
    }

    @Override
    public int getRecommendBackgroundRes() {
        return toTheme.getRecommendBackgroundRes();
    }

    @Override
    public int getBookEndIconRes() {
        return toTheme.getBookEndIconRes();
    }

    @Override
    public int getReadEndIconRes() {
        return toTheme.getReadEndIconRes();
    }


    @Override
    public boolean isNightModeEnabled() {
        // Reports night mode as on for the whole transition, whatever either theme reports.
        return true;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return toTheme.getPopupBackgroundDrawable();
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return toTheme.getBookmarkAddedDrawable();
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return toTheme.getBookmarkRemovedDrawable();
    }

    @Override
    public Drawable getAddToShelfBackground() {
        return toTheme.getAddToShelfBackground();
    }

    @Override
    public Drawable getModeIconDrawable() {
        // The mode icon and description show the target mode while the colors are still fading.
        return toTheme.getModeIconDrawable();
    }
    @Override
    public String getModeDescription() {
        return toTheme.getModeDescription();
    }

    @Override
    public int getAnnotationIcon() {
        return toTheme.getAnnotationIcon();
    }

    @Override
    public int getProgressBarColor() {
        // The progress bar color comes straight from the target theme, unlike the blended color
        // getters.
        return toTheme.getProgressBarColor();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return toTheme.getBackgroundDrawable();
    }

    @Nullable
    @Override
    public ReaderMode getMode() {
        // Reports the target mode throughout the animation, so a caller asking for the mode sees
        // where the switch will end.
        return toMode;
    }

    @Override
    public void attachMode(ReaderMode mode) {
        this.mode = mode;
    }
}
