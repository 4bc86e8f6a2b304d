/*
 * Data for a link row: a title, the url opened on click, and an exposure stat that may be null.
 */
package com.lanrera.zxbook.book.list.g;

import android.support.annotation.Nullable;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class LinkItemModel implements ArchItem {
    public String title;
    public String url;
    @Nullable
    public StatModuleInfo exposure;
}
