// Stand-in for the DangDang EPUB engine's IConfig: the layout settings the engine reads.
package com.dangdang.reader.dread.config;

import com.dangdang.reader.dread.jni.WrapClass;

public interface IConfig {
    int getScreenWidth();

    int getScreenHeight();

    float getMarginLeft();

    float getMarginTop();

    float getMarginBottom();

    int getLineWordNum();

    String getCssPath();

    float getPageFactor();

    boolean isPadScreenIsLarge();

    WrapClass.FontFamily[] getFontFamilyArray();

    String getDictPath();

    String getHyphenPath();

    String getRulePath();

    String getFontPath();

    int getReaderBgColor();

    int getFontColor();

    String getFontName();
}
