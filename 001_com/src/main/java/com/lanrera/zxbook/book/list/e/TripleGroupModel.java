package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of rows with three items each
 */
public class TripleGroupModel implements ArchItem {
    /**
     * Each row becomes one page of the horizontal list, and a spacer follows every row when bound.
     */
    public List<TripleItemRow> rows = new ArrayList<>();

    public StatModuleInfo stat;
}
