/*
 * Word suggestion: text is the suggested word and keyword is the part to highlight.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.homepage.HomePageBean;

public class WordSuggestItem extends HighlightTextItem {

    /**
     * keyword is left null, so it must be assigned before getSpannedText is called.
     */
    public WordSuggestItem(HomePageBean.ModuleBean.ItemsBean item) {
        this.text = item.keyword;
    }

    public WordSuggestItem(String text, String keyword) {
        this.text = text;
        this.keyword = keyword;
    }
}
