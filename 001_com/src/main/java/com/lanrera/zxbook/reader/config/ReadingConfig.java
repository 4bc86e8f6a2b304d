/*
 * Holds the reader's layout, typography, theme, brightness, page-turn, auto-read and speech
 * settings in one singleton and serves them to readers of IConfig. The constructor loads most
 * values from a private SharedPreferences store, and each setter writes its value back with
 * apply(). Night brightness, timer mode and the speaking and auto-reading flags live only in
 * memory. Setters store the new value first and then call page-refresh, theme, auto-close,
 * auto-read or config listeners synchronously, so a listener can read the updated value back.
 * Listener registration and notification are annotated for the main thread.
 */
package com.lanrera.zxbook.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Dimension;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.jni.WrapClass;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ScreenUtil;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.lib.dangdang.FontAssets;
import com.lanrera.zxbook.reader.font.Font;
import com.lanrera.zxbook.reader.font.FontManager;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.theme.ReaderMode;
import com.lanrera.zxbook.reader.theme.ThemeTransition;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;
import com.lanrera.zxbook.utils.NotchScreenUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * dang 适配配置类
 *
 */

public class ReadingConfig implements IConfig {
    /**
     * Created when the class loads, so AppHelper's context must already be available before
     * anything touches ReadingConfig; the constructor reads preferences and display metrics at
     * once.
     */
    private static final ReadingConfig INSTANCE = new ReadingConfig();
    /**
     * Sizes in dp, indexed by fontSizeIndex from 0 to 8; the stored default index 3 gives 18dp,
     * and an index outside the array makes getFontSize throw ArrayIndexOutOfBoundsException.
     */
    private static final int FONT_SIZES[] = {
            12, 14, 16, 18, 20, 22, 24, 26, 28
    };
    /**
     * The same nine steps raised by 4dp and indexed by the same fontSizeIndex, so 12 becomes 16
     * and 28 becomes 32.
     */
    private static final int FONT_SIZES_LARGE[] = {
            FONT_SIZES[0] + 4, FONT_SIZES[1] + 4, FONT_SIZES[2] + 4 , FONT_SIZES[3] + 4 ,
            FONT_SIZES[4]+ 4, FONT_SIZES[5] + 4, FONT_SIZES[6] + 4, FONT_SIZES[7] + 4, FONT_SIZES[8] + 4
    };
    /**
     * LINE_SPACINGS and PARAGRAPH_SPACINGS are both indexed by lineSpacingIndex, so they must keep
     * the same length of seven; the default index 3 gives 6.5 line spacing and 19.5 paragraph
     * spacing.
     */
    private static final float LINE_SPACINGS[] = new float[]{
            0.5f, 2.5f, 4.5f, 6.5f, 9.5f, 11.5f, 15.5f};
    private static final float PARAGRAPH_SPACINGS[] = new float[]{
            11.5f, 14.5f, 17.0f, 19.5f, 21.5f, 22.0f, 26.0f};

    private SharedPreferences prefs;

    /**
     * Page size in pixels; the constructor swaps the pair in landscape so width is the longer
     * side, and the setters overwrite it without notifying listeners.
     */
    private int screenWidth;
    private int screenHeight;
    private int paddingRight;
    private float density;
    private int densityDpi;
    private boolean volumeTurnPage;
    private boolean clickLeftToTurnPageBack;
    private String fontFamily;
    private Font font;
    private int fontSizeIndex;
    private int lineSpacingIndex;
    private int brightness;
    // 是否跟随系统亮度
    private boolean brightnessFollowSystem;
    /**
     * Brightness pair used while the active theme is a NightTheme; it is held only in memory and
     * reset to 20 and following-system on every construction, while the day pair is persisted.
     */
    private int overrideBrightness;
    private boolean overrideBrightnessFollowSystem;
    /**
     * The active mode may be ReaderMode.ANIM during a theme transition; lastDayTheme keeps the
     * latest mode whose theme is a DayTheme and stands in for ANIM when settings are reloaded.
     */
    private ReaderMode theme;
    private ReaderMode lastDayTheme;
    private PageAnimation animation;
    private AutoAnimation autoAnimation;
    private ReadingProgress readingProgress;
    private boolean horizontal;
    private boolean autoReading;
    private boolean speaking;
    private boolean landscape;

    /**
     * Kept only in memory and starts as NONE whenever the singleton is created.
     */
    private TimerMode timerMode = TimerMode.NONE;

    public static ReadingConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAutoReading() {
        return autoReading;
    }

    public boolean isUpDownAnimation() {
        return getAnimation() == PageAnimation.UPDOWN;
    }

    /**
     * True only while auto reading is on and the style is MOVE; with COVER, or with auto reading
     * off, it is false.
     */
    public boolean isAutoReadMove() {
        return autoReading && getAutoAnimation() == AutoAnimation.MOVE;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setAutoReading(boolean autoReading) {
        this.autoReading = autoReading;
        // Listeners get the stored speed from preferences with the new flag, even when auto
        // reading is being turned off.
        notifyAutoReadChanged(autoReading, getAutoReadSpeed());
    }

    private boolean fullScreen;

    private boolean padScreenLarge;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @MainThread
    /** The speech player was released: reading aloud has stopped. */
    public void onSpeechReleased() {
        setSpeaking(false);
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        // Unlike stopSpeaking, this tells every ConfigListener through onSpeakingChanged.
        notifyReadingConfigChanged(speaking);
    }

    public TimerMode getTimerMode() {
        return timerMode;
    }

    public void setTimerMode(TimerMode timerMode) {
        this.timerMode = timerMode;
    }

    public void stopSpeaking() {
        // Clears the flag without notifying ConfigListeners, so they keep seeing the previous
        // speaking state.
        this.speaking = false;
    }

    public void stopTtsPlayback() {
        // Flips the shared player between playing and paused, so the outcome depends on its
        // current state, which isTtsPlaying reports.
        SpeechPlayer.getInstance().togglePlayPause();
    }

    public boolean isTtsPlaying() {
        return SpeechPlayer.getInstance().isPlaying();
    }

    public int getAutoReadSpeed() {
        // Falls back to 43 when no speed has been saved.
        return prefs.getInt("auto_read_speed", 43);
    }

    public void setAutoReadSpeed(int speed) {
        prefs.edit().putInt("auto_read_speed", speed).apply();
        // Saving a speed also turns auto reading on and notifies listeners with true and the new
        // speed.
        this.autoReading = true;
        notifyAutoReadChanged(true, speed);
    }

    /**
     * Real display size, filled on the first getScreenSize call and reused afterwards, including
     * after rotation.
     */
    private Size screenSize;

    private ReadingConfig() {
        Context context = AppHelper.getContext();
        prefs = context.getSharedPreferences("reading_config", Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Uses the persisted orientation flag: if landscape is stored but the metrics report
        // 1080x2340, the fields become 2340x1080.
        if (isReaderLandscape()) {
            if (screenWidth < screenHeight) {
                int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
        }
        volumeTurnPage = prefs.getBoolean("volume_turn_page", true);
        clickLeftToTurnPageBack = prefs.getBoolean("click_left_to_turn_page_back", true);
        fontFamily = "sans-serif";

        String fontName = prefs.getString("font", null);
        font = FontManager.getInstance().getFont(fontName);
        // A missing or unknown font key falls back to Font.DEFAULT, and the stale key is removed
        // so later launches do not look it up again.
        if (font == null) {
            font = Font.DEFAULT;
            prefs.edit().remove("font").apply();
        }
        // Defaults when nothing is stored: size index 3, spacing index 3, brightness 50, following
        // system brightness.
        fontSizeIndex = prefs.getInt("font_size_index", 3);
        lineSpacingIndex = prefs.getInt("line_spacing_index", 3);
        brightness = prefs.getInt("brightness", 50);
        brightnessFollowSystem = prefs.getBoolean("brightness_follow_system", true);

        overrideBrightness = 20;
        overrideBrightnessFollowSystem = true;

        String animationName = prefs.getString("animation", PageAnimation.SLIDE.name());
        // Enum.valueOf throws IllegalArgumentException when a stored name matches no constant, so
        // renamed constants break saved preferences.
        animation = PageAnimation.valueOf(animationName);
        String autoAnimationName = prefs.getString("auto_animation", AutoAnimation.COVER.name());
        autoAnimation = AutoAnimation.valueOf(autoAnimationName);
        String progressName = prefs.getString("reading_progress", ReadingProgress.CHAPTER_PAGE.name());
        readingProgress = ReadingProgress.valueOf(progressName);
        horizontal = prefs.getBoolean("horizontal", true);

        String lastDayThemeName = prefs.getString("last_day_theme", ReaderMode.DAY.name());
        lastDayTheme = ReaderMode.valueOf(lastDayThemeName);

        String themeName = prefs.getString("theme", ReaderMode.DAY.name()).toUpperCase();
        // The stored name is upper-cased before lookup, and a saved ANIM, written by changeTheme,
        // is replaced by the last day theme instead of being restored.
        if (ReaderMode.ANIM.name().equalsIgnoreCase(themeName)) {
            theme = lastDayTheme;
        } else {
            theme = ReaderMode.valueOf(themeName);
        }
        this.autoReading = false;
        this.speaking = false;
        // Mirrors the stored flag at start-up; setLandscape changes both the field and the
        // preference, while saveLandscape changes only the preference.
        this.landscape = isReaderLandscape();
    }

    public int getScreenWidthPixels() {
        return screenWidth;
    }

    public void setScreenWidthPixels(int screenWidthPixels) {
        this.screenWidth = screenWidthPixels;
    }

    public int getScreenHeightPixels() {
        return screenHeight;
    }

    public void setScreenHeightPixels(int screenHeightPixels) {
        this.screenHeight = screenHeightPixels;
    }

    public int getMarginLeftPx() {
        // A 20dp margin, passed through the notch adjustment only in landscape; density 3 gives
        // 60px before adjustment.
        return landscape ? NotchScreenUtil.adjustForNotch((int) (density * 20)) : (int) (density * 20);
    }

    public int getMarginTopPx() {
        // A 48dp margin, with the notch adjustment applied in portrait, the reverse of
        // getMarginLeftPx.
        return landscape ? (int) (density * 48) : NotchScreenUtil.adjustForNotch((int) (density * 48));
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void updatePaddingRight(boolean full) {
        // With full set, the padding is the 20dp base; otherwise half the longer real screen side
        // is added, so density 3 on a 1080x2340 display gives 60 + 1170 = 1230px. A layout refresh
        // fires only when the value really changes.
        if (full) {
            int padding = getBasePaddingPx();
            if (paddingRight != padding) {
                paddingRight = padding;
                notifyPageRefresh(true);
            }
        } else {
            int padding = getBasePaddingPx() + getLongerScreenSide() / 2;
            if (paddingRight != padding) {
                Logger2.verbose("ReadingConfig", "setPaddingRight: half: ori: " + paddingRight + ", new: " + padding);
                paddingRight = padding;
                notifyPageRefresh(true);
            }
        }
    }

    private int getLongerScreenSide() {
        Size screenSize = getScreenSize();
        return Math.max(screenSize.getWidth(), screenSize.getHeight());
    }

    public Size getScreenSize() {
        if (screenSize != null) {
            return screenSize;
        }
        // Computed once from ScreenUtil's metrics, so the orientation at that moment decides which
        // side is the width.
        DisplayMetrics metrics = ScreenUtil.getRealMetrics(AppHelper.getContext());
        screenSize = new Size(metrics.widthPixels, metrics.heightPixels);
        return screenSize;
    }

    private int getBasePaddingPx() {
        return (int) (density * 20);
    }

    public int getMarginBottomPx() {
        // Reads the persisted orientation rather than the landscape field: 40dp in portrait, 32dp
        // in landscape.
        if (!isReaderLandscape()) {
            return (int) (density * 40);
        }
        return (int) (density * 32);
    }

    public boolean isPadScreenLarge() {
        return padScreenLarge;
    }

    @Dimension(unit = Dimension.DP)
    public int getFontSize() {
        return FONT_SIZES[fontSizeIndex];
    }

    public int getFontSizeIndex() {
        return fontSizeIndex;
    }

    public void setFontSizeIndex(int sizeIndex) {
        // Only a real change is saved and triggers a layout refresh; the index is not
        // range-checked here, so callers must keep it within FONT_SIZES.
        if (sizeIndex != this.fontSizeIndex) {
            this.fontSizeIndex = sizeIndex;
            prefs.edit().putInt("font_size_index", sizeIndex).apply();
            notifyPageRefresh(true);
        }
    }

    @Dimension(unit = Dimension.DP)
    public int getLargeFontSize() {
        return FONT_SIZES_LARGE[this.fontSizeIndex];
    }

    public int getFontSizeInPixels() {
        // Converts through the app's current display metrics rather than the density field; 18dp
        // at density 3 gives 54px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getFontSize(),
                AppHelper.getContext().getResources().getDisplayMetrics());
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        // font must not be null, because equals is called on it; Font equality decides whether
        // anything is saved or refreshed.
        if (!font.equals(this.font)) {
            this.font = font;
            prefs.edit().putString("font", font.getKey()).apply();
            notifyPageRefresh(true);
        }
    }

    public int getLineSpacingIndex() {
        return lineSpacingIndex;
    }

    public void setLineSpacingIndex(int lineSpacingIndex) {
        // One index drives both line and paragraph spacing, so it must stay between 0 and 6.
        if (lineSpacingIndex != this.lineSpacingIndex) {
            this.lineSpacingIndex = lineSpacingIndex;
            prefs.edit().putInt("line_spacing_index", lineSpacingIndex).apply();
            notifyPageRefresh(true);
        }
    }

    public float getLineSpacing() {
        return LINE_SPACINGS[lineSpacingIndex];
    }

    public float getParagraphSpacing() {
        return PARAGRAPH_SPACINGS[lineSpacingIndex];
    }

    public void setDisplayMetrics(DisplayMetrics newMetrics) {
        // Only a change in densityDpi counts; density is copied with it, and screen width and
        // height are left as they are.
        if (densityDpi != newMetrics.densityDpi) {
            densityDpi = newMetrics.densityDpi;
            density = newMetrics.density;
            Logger2.debug("ReadingConfig", "setDisplayMetrics: mDensityDpi = " + densityDpi + ", metrics.densityDpi = " + newMetrics.densityDpi);
            notifyPageRefresh(true);
        }
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getBrightness() {
        // Day and night keep separate brightness, and whether the active theme is a NightTheme
        // decides which pair is read or written.
        if (theme.getTheme() instanceof NightTheme) {
            return overrideBrightness;
        }
        return brightness;
    }

    public int setBrightness(int brightness) {
        // Returns the value just stored; the night value is not written to preferences.
        if (theme.getTheme() instanceof NightTheme) {
            overrideBrightness = brightness;
            return overrideBrightness;
        } else {
            this.brightness = brightness;
            prefs.edit().putInt("brightness", brightness).apply();
            return this.brightness;
        }
    }

    public boolean isBrightnessFollowSystem() {
        if (theme.getTheme() instanceof NightTheme) {
            return overrideBrightnessFollowSystem;
        } else {
            return brightnessFollowSystem;
        }
    }

    public void setBrightnessFollowSystem(boolean brightnessFollowSystem) {
        if (theme.getTheme() instanceof NightTheme) {
            overrideBrightnessFollowSystem = brightnessFollowSystem;
        } else {
            this.brightnessFollowSystem = brightnessFollowSystem;
            prefs.edit().putBoolean("brightness_follow_system", brightnessFollowSystem).apply();
        }
    }

    public ReaderTheme2 getThemeStyle() {
        return theme.getTheme();
    }

    public void changeTheme(ReaderMode colors) {
        ReaderTheme2 curTheme = theme.getTheme();
        ReaderMode currentMode = curTheme.getMode();
        ((ThemeTransition) ReaderMode.ANIM.getTheme()).start(currentMode, colors);
        setTheme(ReaderMode.ANIM);

    }

    public void setTheme(ReaderMode colors) {
        // An unchanged mode is ignored unless the current theme has night mode enabled, in which
        // case it is applied again; the page refresh fires without a layout change, and theme
        // listeners are called after it.
        if (!colors.equals(this.theme) || this.theme.getTheme().isNightModeEnabled()) {
            this.theme = colors;
            prefs.edit().putString("theme", colors.name()).apply();
            // Only day modes update lastDayTheme, which the constructor uses in place of a stored
            // ANIM.
            if (colors.getTheme() instanceof DayTheme) {
                this.lastDayTheme = colors;
                prefs.edit().putString("last_day_theme", colors.name()).apply();
            }
            notifyPageRefresh(false);
            notifyThemeChanged();
        }
    }

    public ReaderMode getLastDayTheme() {
        return lastDayTheme;
    }

    public PageAnimation getAnimation() {
        return animation;
    }

    public AutoAnimation getAutoAnimation() {
        return autoAnimation;
    }

    public void setAutoAnimation(AutoAnimation autoAnimation) {
        // Saved without notifying anyone; the value is read later through isAutoReadMove.
        this.autoAnimation = autoAnimation;
        prefs.edit().putString("auto_animation", autoAnimation.name()).apply();
    }

    public void setAnimation(PageAnimation animation) {
        // Animation and reading-progress changes repaint pages without a layout change.
        if (this.animation != animation) {
            this.animation = animation;
            prefs.edit().putString("animation", animation.name()).apply();
            notifyPageRefresh(false);
        }
    }

    public void setReadingProgress(ReadingProgress progress) {
        if (this.readingProgress != progress) {
            this.readingProgress = progress;
            prefs.edit().putString("reading_progress", progress.name()).apply();
            notifyPageRefresh(false);
        }
    }

    public ReadingProgress getReadingProgress() {
        return readingProgress;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVolumeTurnPage() {
        return volumeTurnPage;
    }

    public void setVolumeTurnPage(boolean volumeTurnPage) {
        this.volumeTurnPage = volumeTurnPage;
        prefs.edit().putBoolean("volume_turn_page", volumeTurnPage).apply();
    }

    public boolean isClickLeftToTurnPageBack() {
        return clickLeftToTurnPageBack;
    }

    public void setClickLeftToTurnPageBack(boolean value) {
        this.clickLeftToTurnPageBack = value;
        prefs.edit().putBoolean("click_left_to_turn_page_back", value).apply();
    }

    /**
     * 阅读界面顶部预留间距
     */
    public int getTopSpacingPx() {
        return (int) (density * 24);
    }

    /**
     * 阅读界面自动关闭的时间
     *
     * @return 关闭时间
     */
    public long getAutoCloseMillis() {
        // Maps the stored choice to milliseconds: FIFTEEN gives 15*60*1000 = 900000 and ALWAYS is
        // treated as 12 hours, 43200000; the default branch covers FIVE.
        AutoCloseDuration duration = getAutoCloseDuration();
        switch (duration) {
            case TEN:
                return 10 * 60 * 1000;
            case FIFTEEN:
                return 15 * 60 * 1000;
            case THIRTY:
                return 30 * 60 * 1000;
            case HOUR:
                return 60 * 60 * 1000;
            case ALWAYS:
                return 12 * 60 * 60 * 1000;
            default:
                return 5 * 60 * 1000;
        }
    }

    public String getAutoCloseLabel() {
        AutoCloseDuration duration = getAutoCloseDuration();
        // Follows the same mapping as getAutoCloseMillis, with ALWAYS shown as an always-on label.
        switch (duration) {
            case TEN:
                return "10分钟";
            case FIFTEEN:
                return "15分钟";
            case THIRTY:
                return "30分钟";
            case HOUR:
                return "60分钟";
            case ALWAYS:
                return "常亮";
            default:
                return "5分钟";
        }
    }

    public AutoCloseDuration getAutoCloseDuration() {
        // Defaults to FIFTEEN when unset; an unknown stored name makes valueOf throw.
        String duration = prefs.getString("auto_close_duration", AutoCloseDuration.FIFTEEN.name());
        return AutoCloseDuration.valueOf(duration);
    }

    public SpeechTone getSpeechTone() {
        String tone = prefs.getString("speech_tone", SpeechTone.NORMAL_FEMALE.name());
        return SpeechTone.valueOf(tone);
    }

    public void setSpeechTone(SpeechTone speechTone) {
        // Tone and speed setters save first and then notify ConfigListeners, so listeners can read
        // the new value back.
        prefs.edit().putString("speech_tone", speechTone.name()).apply();
        notifySpeechToneChanged();
    }

    public int getSpeechSpeed() {
        return prefs.getInt("speech_speed", 50);
    }

    public void setSpeechSpeed(int speechSpeed) {
        prefs.edit().putInt("speech_speed", speechSpeed).apply();
        notifySpeechSpeedChanged();
    }

    public void setAutoCloseDuration(AutoCloseDuration autoCloseDuration) {
        prefs.edit().putString("auto_close_duration", autoCloseDuration.name()).apply();
        notifyAutoCloseChanged();
    }

    @Override
    public int getScreenWidth() {
        return getScreenWidthPixels();
    }

    @Override
    public int getScreenHeight() {
        return getScreenHeightPixels();
    }

    @Override
    public float getMarginLeft() {
        return getMarginLeftPx();
    }

    @Override
    public float getMarginTop() {
        return getMarginTopPx();
    }

    @Override
    public float getMarginBottom() {
        return getMarginBottomPx();
    }

    @Override
    public int getLineWordNum() {
        // Characters per line: width minus two left margins, divided by the font size in pixels
        // with integer division; 1080px wide at density 3 with an 18dp font gives (1080 - 120) /
        // 54 = 17.
        return (getScreenWidthPixels() - getMarginLeftPx() * 2) / getFontSizeInPixels();
    }

    @Override
    public String getCssPath() {
        return CssAssets.getCssPath(AppHelper.getContext());
    }

    @Override
    public float getPageFactor() {
        // Logs on every call, including calls from toString.
        Logger2.info("ReadingConfig", "getPageFactor: linespace: " + getLineSpacing()
                + " size: " + getFontSize() + " factor: " + getLineSpacing() / getFontSize() * 2.0f);
        // Line spacing divided by font size, doubled: spacing index 3 (6.5) with an 18dp font
        // gives 6.5 / 18 * 2, about 0.72.
        return getLineSpacing() / getFontSize() * 2.0f;
    }

    @Override
    public boolean isPadScreenIsLarge() {
        return false;
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        return new WrapClass.FontFamily[0];
    }

    @Override
    public String getDictPath() {
        return "";
    }

    @Override
    public String getHyphenPath() {
        return "";
    }

    @Override
    public String getRulePath() {
        return "";
    }

    @Override
    public String getFontPath() {
        String fontPath = this.getFont().getFamily();
        // Falls back to the default asset font path when the chosen font has no family string.
        if (TextUtils.isEmpty(fontPath)) {
            fontPath = FontAssets.getDefaultFontPath();
            Logger2.info("WrapClass", "ReadingConfig: getFontPath: " + fontPath);
        }
        return fontPath;
    }

    @Override
    public int getReaderBgColor() {
        return this.getThemeStyle().getAccentColor();
    }

    @Override
    public int getFontColor() {
        return this.getThemeStyle().getBaseTextColor();
    }

    @Override
    public String getFontName() {
        return this.getFont().getKey();
    }

    public int getDensityRounded() {
        // Truncates the density toward zero, so 2.75 gives 2.
        return (int) (1 * density);
    }

    /**
     * Receives true when text layout must be rebuilt (size, font, spacing, padding, density) and
     * false when only appearance changes (theme, animation, progress).
     */
    public interface PageRefreshListener {
        void onPageRefresh(boolean layoutChanged);
    }


    /**
     * Every listener set is a HashSet: a listener added twice is kept once, the notification order
     * is unspecified, and a listener must not add or remove listeners inside its callback, or the
     * loop throws ConcurrentModificationException.
     */
    private Set<PageRefreshListener> pageRefreshListeners = new HashSet<>();

    @MainThread
    public void addPageRefreshListener(PageRefreshListener listener) {
        pageRefreshListeners.add(listener);
    }

    @MainThread
    public void removePageRefreshListener(PageRefreshListener listener) {
        pageRefreshListeners.remove(listener);
    }

    @MainThread
    public void notifyPageRefresh(boolean layoutChanged) {
        for (PageRefreshListener listener : pageRefreshListeners) {
            listener.onPageRefresh(layoutChanged);
        }
    }

    public interface ThemeListener {
        void onThemeChanged();
    }

    private Set<ThemeListener> themeListeners = new HashSet<>();

    @MainThread
    public void addThemeListener(ThemeListener listener) {
        themeListeners.add(listener);
    }

    @MainThread
    public void removeThemeListener(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    @MainThread
    private void notifyThemeChanged() {
        for (ThemeListener listener : themeListeners) {
            listener.onThemeChanged();
        }
    }

    public interface AutoCloseListener {
        void onAutoCloseChanged();
    }


    private Set<AutoCloseListener> closeListeners = new HashSet<>();

    @MainThread
    public void addAutoCloseListener(AutoCloseListener listener) {
        closeListeners.add(listener);
    }

    @MainThread
    public void removeAutoCloseListener(AutoCloseListener listener) {
        closeListeners.remove(listener);
    }

    @MainThread
    private void notifyAutoCloseChanged() {
        for (AutoCloseListener listener : closeListeners) {
            listener.onAutoCloseChanged();
        }
    }


    /**
     * 本地配置变化监听。
     */
    public interface ConfigListener {

        void onFontChanged();

        void onLayoutChanged();

        void onSpeechToneChanged();

        void onSpeechSpeedChanged();

        void onSpeakingChanged(boolean speaking);

        void onTtsPlayingChanged(boolean play);
    }


    public interface AutoReadListener {
        void onAutoRead(boolean autoRead, int speed);
    }

    /**
     * ConfigListeners receive speaking, tone, speed, TTS-playing, font and layout events, and each
     * event has its own notify method.
     */
    private Set<ConfigListener> configListeners = new HashSet<>();
    private Set<AutoReadListener> autoReadListeners = new HashSet<>();

    @MainThread
    public void addConfigListener(ConfigListener listener) {
        configListeners.add(listener);
    }

    @MainThread
    public void removeConfigListener(ConfigListener listener) {
        configListeners.remove(listener);
    }


    @MainThread
    public void addAutoReadListener(AutoReadListener listener) {
        autoReadListeners.add(listener);
    }

    @MainThread
    public void removeAutoReadListener(AutoReadListener listener) {
        autoReadListeners.remove(listener);
    }


    @MainThread
    private void notifyAutoReadChanged(boolean autoReading, int speed) {
        for (AutoReadListener listener : autoReadListeners) {
            listener.onAutoRead(autoReading, speed);
        }
    }

    @Override
    public String toString() {
        return "ReadingConfig{" +
                "size=" + getScreenWidth() + "x" + getScreenHeight() +
                ", padding=[" + getMarginLeft() + ", " + getMarginTop() + ", " + getMarginLeft() + ", " + getMarginBottom() +
                "], words=" + getLineWordNum() +
                ", css=" + getCssPath() +
                ", dict=" + getDictPath() +
                ", rule=" + getRulePath() +
                ", hyphen=" + getHyphenPath() +
                ", factor=" + getPageFactor() +
                ", large=" + isPadScreenIsLarge() + '}';
    }

    @MainThread
    private void notifyReadingConfigChanged(boolean speaking) {
        for (ConfigListener listener : configListeners) {
            listener.onSpeakingChanged(speaking);
        }
    }


    @MainThread
    private void notifySpeechToneChanged() {
        for (ConfigListener listener : configListeners) {
            listener.onSpeechToneChanged();
        }
    }

    @MainThread
    private void notifySpeechSpeedChanged() {
        for (ConfigListener listener : configListeners) {
            listener.onSpeechSpeedChanged();
        }
    }

    @MainThread
    public void notifyTtsPlayingChanged(boolean play) {
        for (ConfigListener listener : configListeners) {
            listener.onTtsPlayingChanged(play);
        }
    }

    @MainThread
    public void notifyDisplayChanged() {
        // Calls onFontChanged on each ConfigListener.
        for (ConfigListener listener : configListeners) {
            listener.onFontChanged();
        }
    }

    @MainThread
    public void notifyPaginationChanged() {
        // Calls onLayoutChanged on each ConfigListener.
        for (ConfigListener listener : configListeners) {
            listener.onLayoutChanged();
        }
    }

    public boolean isReaderLandscape() {
        // Read from preferences on every call, and false (portrait) when nothing is stored.
        return prefs.getBoolean("reader_orientation_landscape", false);
    }

    public void setLandscape(boolean horizontal) {
        // Writes the preference only when the in-memory flag differs, and neither swaps
        // screenWidth and screenHeight nor notifies listeners.
        if (this.landscape != horizontal) {
            this.landscape = horizontal;
            saveLandscape(horizontal);
        }
    }

    public void saveLandscape(boolean horizontal) {
        prefs.edit().putBoolean("reader_orientation_landscape", horizontal).apply();
    }
}
