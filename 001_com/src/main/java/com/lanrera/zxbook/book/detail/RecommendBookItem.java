/*
 * Holds the data for one recommended book entry as an ArchItem: cover URL, book id, name, an
 * optional description and stat info. The four-argument constructor leaves desc null, and the
 * presenter builds its items through it.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class RecommendBookItem implements ArchItem {
    public String coverUrl;
    public long bookId;
    public String name;
    public String desc;

    public StatModuleInfo statInfo;

    public RecommendBookItem(String coverUrl, long bookId, String name, String desc, StatModuleInfo statInfo) {
        this.coverUrl = coverUrl;
        this.bookId = bookId;
        this.name = name;
        this.desc = desc;
        this.statInfo = statInfo;
    }

    public RecommendBookItem(String coverUrl, long bookId, String name, StatModuleInfo statInfo) {
        this.coverUrl = coverUrl;
        this.bookId = bookId;
        this.name = name;
        this.statInfo = statInfo;
    }
}
