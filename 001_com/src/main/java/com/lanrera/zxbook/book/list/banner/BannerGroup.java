/*
 * Data for one banner carousel module: the banner entries in page order plus the module's
 * statistics handle.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerGroup implements ArchItem {
    public List<BannerItem> banners = new ArrayList<>();
    public StatModuleInfo stat;
}
