/*
 * Shows a chapter excerpt on the detail screen under its title, with one button that first expands
 * a truncated excerpt and then opens the reader at that chapter. bindData normalizes the text and
 * sets the starting state; the click handler then reads the expanded flag and fullText that
 * bindData leaves behind.
 */
package com.lanrera.zxbook.book.detail;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详情页试读内容
 */
public class BookDetailTryReadView extends LinearLayout {

    TextView titleView;
    TextView contentView;
    TextView nextView;

    private boolean expanded;

    private String fullText;

    public BookDetailTryReadView(Context context) {
        this(context, null);
    }

    public BookDetailTryReadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookDetailTryReadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.book_detail_try_read, this);

        titleView = (TextView) findViewById(R.id.tv_try_read_title);
        contentView = (TextView) findViewById(R.id.tv_try_read_content);
        nextView = (TextView) findViewById(R.id.tv_try_read_next);
    }

    /**
     * Hides the view when content is null or empty; otherwise rebuilds fullText and installs a new
     * click listener in place of any earlier one.
     */
    public void bindData(final BookDetailActivity activity, final long bookId, String title, String content, final long chapterId) {
        if (TextUtils.isEmpty(content)) {
            Logger2.debug("BookDetailTryReadView", "bindData: content isEmpty");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        String[] paragraphs = content.split("\n");
        List<String> newParagraph = new ArrayList<>();
        for (String paragraph : paragraphs) {
            // Removes every whitespace character inside the paragraph, not only at its ends, so
            // the trim below has nothing left to strip; paragraphs that become empty are dropped.
            String trim = paragraph.replaceAll("\\s", "");
            if (TextUtils.isEmpty(trim)) {
                continue;
            }
            newParagraph.add(trim.trim());
        }
        StringBuffer buffer = new StringBuffer();
        // Each kept paragraph gets two ideographic spaces of indent, and every one after the first
        // is preceded by a newline.
        for (int i = 0; i < newParagraph.size(); i++) {
            if (i == 0) {
                //首段缩进
                buffer.append("\u3000\u3000");
            } else {
                //段落缩进
                buffer.append("\n\u3000\u3000");
            }
            buffer.append(newParagraph.get(i));
        }
        fullText = buffer.toString();
        setVisibility(VISIBLE);
        titleView.setText(title);
        // Text over 800 characters shows its first 800 and sets expanded, meaning the button
        // reveals the rest; e.g. 1000 characters shows 800 with the continue label, while exactly
        // 800 shows all with the next-chapter label.
        if (fullText.length() > 800) {
            expanded = true;
            nextView.setText("继续阅读");
            String text = fullText.substring(0, 800);
            contentView.setText(text);
        } else {
            expanded = false;
            nextView.setText("下一章");
            contentView.setText(fullText);
        }
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> params = new HashMap<>();
                params.put("type", expanded ? "continue" : "next");
                StatsUtils.logEvent("click_detail_try_read_button", "book_detail", params);

                // The first tap on truncated text shows the full text and switches to next-chapter
                // mode; later taps open the reader. The stats event above records the state before
                // the tap.
                if (expanded) {
                    expanded = false;
                    nextView.setText("下一章");
                    contentView.setText(fullText);
                    activity.stopAnimations();
                } else {
                    ReaderActivity.startReaderAtChapter(activity, bookId, chapterId, 1);
                }
            }
        });
    }
}
