/*
 * Adapter entry holding left and right ShelfBookItem values plus a stat exposed on bind.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class PairItemRow implements ArchItem {
    public ShelfBookItem leftItem;
    public ShelfBookItem rightItem;

    public StatModuleInfo stat;
}
