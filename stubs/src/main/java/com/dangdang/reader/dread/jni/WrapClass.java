// Stand-in for the DangDang EPUB engine's WrapClass (native): holds the layout config handed to it.
package com.dangdang.reader.dread.jni;

import android.content.Context;

import com.dangdang.reader.dread.config.IConfig;

public class WrapClass {
    private static WrapClass instance;
    private IConfig config;

    public static class FontFamily {
        public String charset;
        public String fontName;
        public String fontPath;
    }

    public static synchronized WrapClass getInstance(Context context) {
        if (instance == null) {
            instance = new WrapClass();
        }
        return instance;
    }

    public void setConfig(IConfig config) {
        this.config = config;
    }

    IConfig getConfig() {
        return config;
    }

    public void initConfig() {
    }

    public void resetConfig() {
    }
}
