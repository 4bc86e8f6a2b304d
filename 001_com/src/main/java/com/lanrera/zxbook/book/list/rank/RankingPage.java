/*
 * A ranking page: ranking cards and their tabs, matched by index, plus module statistics. Both
 * lists start empty.
 */
package com.lanrera.zxbook.book.list.rank;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单页
 */
public class RankingPage implements ArchItem {
    public List<RankSection> sections = new ArrayList<>();
    public List<TabItem> tabs = new ArrayList<>();

    public StatModuleInfo statistics;
}
