/*
 * Maps each reader mode to one theme object, created when the enum initialises; getTheme returns
 * that same instance every time.
 */
package com.lanrera.zxbook.reader.theme;

public enum ReaderMode {
    NIGHT(new NightTheme()),
    DAY(new DayTheme()),
    YELLOW(new YellowTheme()),
    GREEN(new GreenTheme()),
    PINK(new PinkTheme()),
    PINK_SCENE(new PinkSceneTheme()),
    BLUE(new BlueTheme()),
    BLUE_SCENE(new BlueSceneTheme()),
    DARK(new DarkTheme()),
    ANIM(new ThemeTransition()),
    BROWN_PAPER(new BrownPaperTheme());

    private ReaderTheme2 theme;

    ReaderMode(ReaderTheme2 theme) {
        this.theme = theme;
        // Hands the theme its owning constant, which getMode reports later.
        theme.attachMode(this);
    }

    public ReaderTheme2 getTheme() {
        return theme;
    }
}
