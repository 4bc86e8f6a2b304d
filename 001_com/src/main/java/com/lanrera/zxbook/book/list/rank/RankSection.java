/*
 * One ranking card: a title, a subtitle, its books in display order, and exposure statistics.
 */
package com.lanrera.zxbook.book.list.rank;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单
 */
public class RankSection implements ArchItem {

    public String title;
    public String subtitle;
    public List<RankBookItem> books = new ArrayList<>();

    public StatItemInfo statistics;

}
