package com.lanrera.lib.dangdang;

import java.io.File;

/** The font files the EPUB engine and the reader fall back to: the system's CJK font. */
public class FontAssets {
    public static String getFontPath() {
        return getDefaultFontPath();
    }

    public static String getDefaultFontPath() {
        File cjk = new File("/system/fonts/NotoSansCJK-Regular.ttc");
        return cjk.exists() ? cjk.getPath() : "/system/fonts/DroidSansFallback.ttf";
    }

    /** The family name the reader's default font is drawn with. */
    public static String resolveFamily(String family) {
        return family;
    }
}
