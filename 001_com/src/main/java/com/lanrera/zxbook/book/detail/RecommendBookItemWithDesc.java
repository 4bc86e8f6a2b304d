/*
 * Subtype of RecommendBookItem built only through the constructor that sets desc; it adds no
 * fields or behavior of its own.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class RecommendBookItemWithDesc extends RecommendBookItem {

    public RecommendBookItemWithDesc(String coverUrl, long bookId, String name, String desc, StatModuleInfo statInfo) {
        super(coverUrl, bookId, name, desc, statInfo);
    }
}
