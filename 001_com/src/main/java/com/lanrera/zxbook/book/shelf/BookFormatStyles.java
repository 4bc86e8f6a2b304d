/*
 * Styles local-book covers and format labels from an upper-case file extension. Two static tables
 * map each supported extension to a cover drawable and a text colour resource. The two setters
 * look the extension up and leave the view untouched when it isn't listed.
 */
package com.lanrera.zxbook.book.shelf;

import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同格式图书对应的样式
 */
public class BookFormatStyles {

    /**
     * Keys are case-sensitive, so callers must pass the extension already upper-cased, as
     * ListViewHolder does; "epub" would match nothing.
     */
    private static Map<String, Integer> formatIcons = new HashMap<>();
    private static Map<String, Integer> formatColors = new HashMap<>();

    static {
        formatIcons.put("TXT", R.drawable.ic_bg_local_book_blue);
        formatIcons.put("EPUB", R.drawable.ic_bg_local_book_green);
        formatIcons.put("FB2", R.drawable.ic_bg_local_book_purple);
        formatIcons.put("RTF", R.drawable.ic_bg_local_book_blue);
        formatIcons.put("MOBI", R.drawable.ic_bg_local_book_green);
        formatIcons.put("PRC", R.drawable.ic_bg_local_book_purple);
        formatIcons.put("AZW", R.drawable.ic_bg_local_book_blue);
        formatIcons.put("AZW3", R.drawable.ic_bg_local_book_blue);

        formatColors.put("TXT", R.color.color_text_blue);
        formatColors.put("EPUB", R.color.color_text_dark_green);
        formatColors.put("FB2", R.color.color_text_purple);
        formatColors.put("RTF", R.color.color_text_blue);
        formatColors.put("MOBI", R.color.color_text_dark_green);
        formatColors.put("PRC", R.color.color_text_purple);
        formatColors.put("AZW", R.color.color_text_blue);
        formatColors.put("AZW3", R.color.color_text_blue);
    }

    public static void setCoverFormatIcon(BookView view, String format) {
        Integer icon = formatIcons.get(format);
        if (icon != null) {
            view.setImageDrawable(view.getResources().getDrawable(icon));
        }
    }

    /**
     * Text and colour are set together and only for a listed format, so an unknown or empty format
     * leaves whatever the TextView showed before.
     */
    public static void setFormatLabel(TextView tv, String format) {
        Integer color = formatColors.get(format);
        if (color != null) {
            tv.setTextColor(ResourceUtil.getColor3(color));
            tv.setText(format);
        }
    }
}
