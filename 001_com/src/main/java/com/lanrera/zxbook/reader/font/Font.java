/*
 * Holds a font's lookup key, family string and loaded Typeface as plain mutable fields. It also
 * supplies a shared DEFAULT, built in the static block from the family FontAssets resolves for
 * "sans-serif" and the normal-weight sans-serif system Typeface.
 */
package com.lanrera.zxbook.reader.font;

import android.graphics.Typeface;

import com.lanrera.lib.dangdang.FontAssets;

public class Font {
    private String key;
    private String family;
    private Typeface typeface;

    /**
     * This is a single shared instance that the static block fills in, and its setters are public,
     * so changing it changes it for every user of DEFAULT.
     */
    public static final Font DEFAULT = new Font();

    static {
        DEFAULT.setKey("system");
        DEFAULT.setFamily(FontAssets.resolveFamily("sans-serif"));
        DEFAULT.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public String toString() {
        return "Font{" +
                "mKey='" + key + '\'' +
                ", mTypeface=" + typeface +
                '}';
    }
}
