package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of rows with two items each
 */
public class PairGroupModel implements ArchItem {
    /**
     * Each row becomes one page of the horizontal list, followed by a spacer.
     */
    public List<PairItemRow> rows = new ArrayList<>();

    public StatModuleInfo stat;
}
