/*
 * Supplies the reader engine with one fixed page layout through IConfig. The page is 1080x1920
 * with constant margins, line spacing and words per line, and black text on white. Font and CSS
 * paths come from bundled asset helpers, and the dictionary, rule and hyphen paths are empty
 * strings. The layout values sit in fields that no method of this class changes, so every instance
 * reports the same layout. getFontFamilyArray points its single family at the same file as
 * getFontPath, and toString gathers the getters into one line for logging.
 */
package com.dangdang.reader.dread.config;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.dangdang.reader.dread.jni.WrapClass;
import com.lanrera.android.util.AppHelper;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.lib.dangdang.FontAssets;

public class DefaultConfig implements IConfig {
    public static final String FONT_SYSTEM_ANSI = "/system/fonts/DroidSans.ttf";

    private int width = 1080;
    private int height = 1920;
    private float paddingLeft = 72;
    private float paddingTop = 162;
    private float paddingRight = 72;
    private float paddingBottom = 144;
    private float lineSpacing = 1.8f;
    private float paragraphSpacing = 1;
    private float firstLineIndent = 2;
    private int lineWord = 18;
    private float fontSize = 52;

    public ComposingFactorOld getComposingFactor(Context context) {
        return ComposingFactorOld.getInstance();
    }

    @Override
    public String getFontPath() {
        return FontAssets.getFontPath();
    }

    @Override
    public int getScreenWidth() {
        return width;
    }

    @Override
    public int getScreenHeight() {
        return height;
    }

    @Override
    public float getMarginTop() {
        return paddingTop;
    }

    @Override
    public float getMarginBottom() {
        return paddingBottom;
    }

    @Override
    public int getLineWordNum() {
        return lineWord;
    }

    @Override
    public float getMarginLeft() {
        return paddingLeft;
    }

    @Override
    public String getCssPath() {
        // The path is resolved on each call from the application-wide context, not from any
        // context passed in.
        return CssAssets.getCssPath(AppHelper.getContext());
    }

    @Override
    public float getPageFactor() {
        // The page factor handed to the engine is the line spacing value, 1.8.
        return lineSpacing;
    }

    @Override
    public boolean isPadScreenIsLarge() {
        // Reports a non-large screen whatever width and height are configured.
        return false;
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        // The array has length one, so the loop builds exactly one family.
        WrapClass.FontFamily[] familys = new WrapClass.FontFamily[1];
        for (int i = 0; i < familys.length; i++) {
            WrapClass.FontFamily family = new WrapClass.FontFamily();
            family.charset = "DD_CHARSET_DEFAULT";
            family.fontName = "bold";
            // Uses the same font file as getFontPath, so the bold family and the default font
            // share one file.
            family.fontPath = FontAssets.getFontPath();
            familys[i] = family;
        }
        return familys;
    }

    @Override
    public String toString() {
        return "DefaultConfig{" +
                "size=" +
                getScreenWidth() + "x" + getScreenHeight() +
                ", padding=[" +
                getMarginLeft() + ", " + getMarginTop() + ", " + getMarginLeft() + ", " + getMarginBottom() +
                "], words=" +
                getLineWordNum() +
                ", css=" +
                getCssPath() +
                ", dict=" +
                getDictPath() +
                ", rule=" +
                getRulePath() +
                ", hyphen=" +
                getHyphenPath() +
                ", factor=" +
                getPageFactor() +
                ", large=" +
                isPadScreenIsLarge() +
                '}';
    }

    @NonNull
    @Override
    public String getDictPath() {
        // Returns an empty string rather than null to keep the @NonNull promise when no dictionary
        // is configured; the hyphen and rule paths below do the same.
        return "";
    }

    @Override
    public int getFontColor() {
        return Color.BLACK;
    }

    @Override
    public String getFontName() {
        return "Default";
    }

    @NonNull
    @Override
    public String getHyphenPath() {
        return "";
    }

    @Override
    public int getReaderBgColor() {
        return Color.WHITE;
    }

    @NonNull
    @Override
    public String getRulePath() {
        return "";
    }
}
