/*
 * Adapter entry holding left, middle and right RankBookItem values plus a stat exposed on each
 * bind.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class TripleItemRow implements ArchItem {
    public RankBookItem leftItem;
    public RankBookItem middleItem;
    public RankBookItem rightItem;

    public StatModuleInfo stat;
}
