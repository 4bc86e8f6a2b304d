/*
 * Data for a horizontal shelf: a module stat, exposed on each bind, and the plain book items shown
 * in order.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class ShelfSection implements ArchItem {
    public StatModuleInfo stat;
    public List<PlainBookItem> items = new ArrayList<>();
}
