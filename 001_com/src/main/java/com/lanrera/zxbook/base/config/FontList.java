package com.lanrera.zxbook.base.config;

import java.util.List;

/** Server setting FONT_LIST: the downloadable reader fonts and their licence. */
public class FontList {
    public License license;
    public List<Font> fonts;

    public static class License {
        public String name;
        public String url;
    }

    public static class Font {
        public String name;
        public String download;
        public String md5;
        public String size;
    }
}
