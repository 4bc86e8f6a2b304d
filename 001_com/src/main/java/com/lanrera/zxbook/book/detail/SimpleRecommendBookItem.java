/*
 * Subtype of RecommendBookItem built through the constructor without a description, so desc stays
 * null; it adds nothing else.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class SimpleRecommendBookItem extends RecommendBookItem {
    public SimpleRecommendBookItem(String coverUrl, long bookId, String name, StatModuleInfo statInfo) {
        super(coverUrl, bookId, name, statInfo);
    }
}
