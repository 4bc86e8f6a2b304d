/*
 * Renders an AdTaskTextData as a title view followed by one view per non-blank body line, all
 * inflated into the row's LinearLayout. A missing title or body is skipped.
 */
package com.lanrera.zxbook.ad.task;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChapterTextViewHolder extends BaseViewHolder<AdTaskTextData> {
    private LinearLayout container;

    public ChapterTextViewHolder(final View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ll_container);
    }

    @Override
    protected void bind(AdTaskTextData item, int position) {
        // Clears views left from an earlier bind, since the holder is reused.
        container.removeAllViews();
        if (!TextUtils.isEmpty(item.title)) {
            TextView titleView = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.chapter_item_title, null);
            titleView.setText(item.title);

            container.addView(titleView);
        }

        if (!TextUtils.isEmpty(item.content)) {
            String[] array = item.content.split("\n");
            List<String> list = new ArrayList<>();
            for (String line : array) {
                // Lines that are only whitespace are dropped and the rest are trimmed. For
                // example, "One\n  \n Two " yields two views, "One" and "Two".
                if (!TextUtils.isEmpty(line.replaceAll("\\s", ""))) {
                    list.add(line.trim());
                }
            }
            for (String line : list) {
                TextView contentView = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.chapter_item_content, null);
                contentView.setText(line);
                container.addView(contentView);
            }
        }
    }
}
