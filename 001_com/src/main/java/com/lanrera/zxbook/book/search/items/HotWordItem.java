/*
 * Row data for one hot search word: the word, a preformatted read-count string and its zero-based
 * rank.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

public class HotWordItem implements ArchItem {
    public HotWordItem(String word, String readCount,int rank) {
        this.word = word;
        this.readCount = readCount;
        this.rank = rank;
    }

    public String word;
    public String readCount;
    public int rank;
}
