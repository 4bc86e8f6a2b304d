/*
 * Data for one countdown carousel module: its timed book entries in page order and the module's
 * statistics handle.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerTimerGroup implements ArchItem {
    public List<BannerTimerItem> timerItems = new ArrayList<>();
    public StatModuleInfo stat;
}
