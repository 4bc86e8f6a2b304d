/*
 * Plain data holder for one entry in the font list: display text, checksum, download address and
 * the font object.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.reader.font.Font;

/**
 * 设置字体-每个字体的内容
 */
public class FontItemInfo implements ArchItem {
    public String name;
    public String desc;
    public String md5;
    public String url;
    public Font font;

}
