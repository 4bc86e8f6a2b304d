/*
 * Holds a volume heading's name and the reader theme it is drawn with; VolumeViewHolder
 * dereferences the theme, so it must be set before binding.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class VolumeItem implements ArchItem {
    private String name;
    private ReaderTheme2 theme;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReaderTheme2 getTheme() {
        return theme;
    }

    public void setTheme(ReaderTheme2 theme) {
        this.theme = theme;
    }
}
