/*
 * Base for items whose text is shown with a search keyword coloured red. Subclasses fill text and
 * keyword, and getSpannedText builds the coloured sequence.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SpanUtil;

public abstract class HighlightTextItem extends BaseItem {
    public String text;
    public String keyword;

    public CharSequence getSpannedText() {
        return highlightKeyword(text, keyword);
    }

    /**
     * Splits text around the first match only. For text "abcde" and keyword "cd", start is 2,
     * giving "ab" in text_color, "cd" in text_color_red and "e" in text_color. An empty keyword
     * matches at 0, so the whole text keeps the normal colour. A null text or keyword throws
     * NullPointerException.
     */
    public static CharSequence highlightKeyword(String text, String keyword) {
        int start = text.indexOf(keyword);
        //没有相同字符串时将不处理
        if (start < 0) {
            return text;
        }

        return SpanUtil.newBuilder(text.substring(0, start))
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color))
                .append(keyword)
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color_red))
                .append(text.substring(start + keyword.length()))
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color))
                .build();
    }
}
