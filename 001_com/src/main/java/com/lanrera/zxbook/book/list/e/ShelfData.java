/*
 * One shelf row: an optional module stat and its book items, of which ShelfHolder shows at most
 * four.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class ShelfData implements ArchItem {
    public StatModuleInfo stat;
    public List<ShelfBookItem> items = new ArrayList<>();
}
