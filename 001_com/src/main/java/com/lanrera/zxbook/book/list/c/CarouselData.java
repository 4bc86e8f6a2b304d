/*
 * Holds one carousel row: its slot items, whether titles are shown, and the module stat that is
 * exposed on every bind.
 */
package com.lanrera.zxbook.book.list.c;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class CarouselData implements ArchItem {
    public List<CarouselItem> items = new ArrayList<>();
    public boolean showTitles;
    public StatModuleInfo stat;
}
